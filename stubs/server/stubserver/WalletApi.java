// Part of the stand-in back end (see StubServer): Wallet (issue 9).
package stubserver;

class WalletApi {
    static void register(StubServer s) {
    }
}
