// Part of the stand-in back end (see StubServer): Shop orders and people (issue 11).
package stubserver;

class SellerApi {
    static void register(StubServer s) {
    }
}
