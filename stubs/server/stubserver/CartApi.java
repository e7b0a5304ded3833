// Part of the stand-in back end (see StubServer): Cart, checkout and payment (issue 6).
package stubserver;

class CartApi {
    static void register(StubServer s) {
    }
}
