// Part of the stand-in back end (see StubServer): account jobs (issue 4): launch, log in, register,
// reset the login password, log out.
package stubserver;

class AccountApi {
    static void register(StubServer s) {
        // the version check and the ad page address, from the config record
        s.on("Initialization", (req, r) -> r.putAll(s.db.t("config").get(0), "ifForce", "updateDesc", "downloadUrl", "homeUrl"));
    }
}
