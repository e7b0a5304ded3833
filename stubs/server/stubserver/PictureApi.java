// Part of the stand-in back end (see StubServer): Pictures and upload (issue 13).
package stubserver;

class PictureApi {
    static void register(StubServer s) {
    }
}
