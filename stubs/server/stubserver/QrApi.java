// Part of the stand-in back end (see StubServer): QR code jobs (issue 12).
package stubserver;

class QrApi {
    static void register(StubServer s) {
    }
}
