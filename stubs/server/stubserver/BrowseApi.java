// Part of the stand-in back end (see StubServer): Browsing jobs (issue 5).
package stubserver;

class BrowseApi {
    static void register(StubServer s) {
    }
}
