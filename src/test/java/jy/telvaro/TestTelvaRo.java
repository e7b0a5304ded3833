package jy.telvaro;

import com.facebook.soloader.SoLoader;

/** The app as the tests host it: Fresco's native loader in test mode, the host's part. */
public class TestTelvaRo extends TelvaRo {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
