// Part of the stand-in back end (see StubServer): Buyer orders (issue 7).
package stubserver;

class OrderApi {
    static void register(StubServer s) {
    }
}
