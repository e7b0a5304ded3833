// Part of the stand-in back end (see StubServer): User centre (issue 8).
package stubserver;

class MineApi {
    static void register(StubServer s) {
    }
}
