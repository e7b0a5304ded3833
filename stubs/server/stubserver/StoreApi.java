// Part of the stand-in back end (see StubServer): Shop owner's store (issue 10).
package stubserver;

class StoreApi {
    static void register(StubServer s) {
    }
}
