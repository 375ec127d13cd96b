/*
 * Runs the application's lifecycle on the CalraRel host: the constructor binds the display and
 * publishes the instance, and the first startApp creates the key mapper and a Loader. launch
 * builds the main PhoneCanvas, opens its store, shows the loading view and starts the main screen.
 * After a pause, startApp chooses which screen to restore. Class initialization loads a resource
 * bundle into StringTable and fills parallel per-country tables. staticSuperCleaningRoutine clears
 * part of that static state, and staticClinitSuperClone repeats the initialization steps.
 */
package cn.uc.application.app;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

import unnamed.Bootstrap;
import unnamed.KeyMapper;
import unnamed.LoadingScreen;
import unnamed.Loader;
import unnamed.PhoneCanvas;
import unnamed.Settings;
import unnamed.StringTable;
import unnamed.Utils;

public class WebClient extends FakeMIDlet
{

    public FakeDisplay display;
    private boolean paused;
    private boolean firstRun;
    public boolean resumeFromSaved;
    public boolean inWapMode;
    public static PhoneCanvas mainScreen;
    public LoadingScreen loadingView;
    public static WebClient instance;
    private static boolean resourcesLoaded;
    public static KeyMapper keyMapper;
    public static String nextPageLabels[];
    public static String officialLinks[];
    public static String homeUrls[];
    public static String searchUrl;
    public static String searchUrls[];
    public static String countryNames[];
    public static String countryCodes[];
    public static String domainSuffixes[][];
    public static String countryPrompt[];
    public static short charsetIds[];
    public static String locales[];

    static
    {
        CalraRel.classLoaded("cn.uc.application.app.WebClient");
        mainScreen = null;
        instance = null;
        initStaticFields();
    }

    public WebClient()
    {
        display = FakeDisplay.getDisplay(this);
        paused = false;
        firstRun = true;
        resumeFromSaved = false;
        inWapMode = false;
        loadingView = null;
        // The static handle points at the most recently constructed client.
        // staticSuperCleaningRoutine clears it.
        instance = this;
    }

    public final void launch(boolean forceFull)
    {
        try
        {
            // The display is fetched again here in case it was never obtained.
            if(display == null)
                display = FakeDisplay.getDisplay(this);
            if(!resourcesLoaded)
            {
                // resourcesLoaded is false when StringTable.load failed in initStaticFields, and
                // it is also false after staticSuperCleaningRoutine. In either case launch ends
                // the application without building any screen.
                notifyDestroyed();
            } else
            {
                mainScreen = new PhoneCanvas(this);
                Utils.prepare();
                Utils.initialize();
                Utils.setActive(false);
                boolean firstLaunch;
                // A launch counts as first when no stored data exists. The result is passed to
                // Utils and later forces a full start.
                Utils.setFirstLaunch(firstLaunch = !Bootstrap.hasStoredData());
                // A negative result means the store could not be opened; startup stops before the
                // loading view is created, so loadingView stays null.
                if(mainScreen.openStore(Bootstrap.storeName, 5) < 0)
                {
                    notifyDestroyed();
                } else
                {
                    loadingView = new LoadingScreen(this);
                    // The chained assignment gives both canExit and inWapMode the same enabled
                    // state of the WAP mode key.
                    loadingView.canExit = inWapMode = Utils.isEnabled(PhoneCanvas.wapModeKey);
                    boolean wap = inWapMode;
                    display.setCurrent(loadingView);
                    loadingView.setState(1);
                    mainScreen.init();
                    // A full start is requested when any of four conditions holds. For example,
                    // with stored data, WAP off, forceFull false and the home page equal to the
                    // start page, the flag is false.
                    mainScreen.start(wap, firstLaunch || wap || forceFull || !Settings.homePage.equals(PhoneCanvas.startPage));
                }
            }
        }
        catch(Throwable throwable)
        {
            display.setCurrent(mainScreen);
        }
        finally
        {
            // This runs on every path where the canvas was created, including after a store-open
            // failure.
            if(mainScreen != null)
                mainScreen.finishStartup();
        }
    }

    public void startApp()
    {
        if(firstRun)
        {
            firstRun = false;
            // staticSuperCleaningRoutine nulls the key mapper, so the next first run creates it
            // again.
            if(keyMapper == null)
                keyMapper = new KeyMapper(this);
            // The reference is discarded, so only the constructor call matters here.
            new Loader(this);
        } else
        if(paused)
        {
            // When resuming from saved state, a loading view in mode 1 takes priority. Otherwise
            // an empty display or a leftover LoadingScreen is replaced by the main screen, and any
            // other current screen is set again. Without saved state, the loading view is shown
            // only if one exists; otherwise nothing is set.
            if(resumeFromSaved)
                if(loadingView != null && loadingView.mode == 1)
                    display.setCurrent(loadingView);
                else
                if(display.getCurrent() == null || (display.getCurrent() instanceof LoadingScreen))
                    display.setCurrent(mainScreen);
                else
                    display.setCurrent(display.getCurrent());
            else
            if(loadingView != null)
                display.setCurrent(loadingView);
            // The flag is cleared after every resume branch, so a second startApp without a pause
            // goes to the final branch and shows the main screen.
            paused = false;
        } else
        {
            display.setCurrent(mainScreen);
        }
    }

    public void pauseApp()
    {
        // Pausing only records the flag. Nothing is released until destroyApp.
        paused = true;
    }

    public void destroyApp(boolean unconditional)
    {
        if(mainScreen != null)
            mainScreen.shutdown();
    }

    /**
     * Loads the resource bundle and fills the static tables; shared by the class initializer
     * and staticClinitSuperClone.
     */
    private static void initStaticFields(){
        // The owner class is cached in StringTable.ownerClass on first use. The load result
        // decides whether launch may continue.
        resourcesLoaded = StringTable.load(CalraRel.getResourceAsStream(StringTable.ownerClass==null ? StringTable.ownerClass=StringTable.class : StringTable.ownerClass, "/uc.bin", "cn.uc.application.app.WebClient"));
        nextPageLabels = (new String[] {
        "\u4e0b\u9875", "[\u4e0b\u9875]", "\u4e0b\u4e00\u9875", "[\u4e0b\u4e00\u9875]", "\u4e0b\u9875|", ">>\u4e0b\u9875", ">>\u4e0b\u9875|", "\u4e0b\u4e00\u5f20", "[\u4e0b\u4e00\u5f20]", "[->>]", ">>",
        "[>>]", ">", "[>]", "\u4e0b\u7ae0", "[\u4e0b\u7ae0]", "\u4e0b\u4e00\u7ae0", "[\u4e0b\u4e00\u7ae0]", "\u4e0b\u8282", "[\u4e0b\u8282]", "Next", "NEXT",
        "next", "More", "MORE", "more", "Next>", "NEXT>", "next>", "Next>>", "NEXT>>", "next>>", "Next part",
        "Next Part", "NEXT PART", "next part", "See more", "See More", "SEE MORE", "see more", "Next page", "Next Page", "NEXT PAGE", "next page",
        "Next topic", "Next Topic", "NEXT TOPIC", "next topic", "Last", "LAST", "last", "Last topic", "Last Topic", "LAST TOPIC", "last topic",
        "\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0430\u044f", "[\u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0430\u044f]", "\u041f\u0435\u0440\u0432\u0430\u044f ", "[\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f]", "\u0415\u0449\u0451|", ">>\u0414\u0430\u043b\u0435\u0435", ">>\u041d\u0430\u0437\u0430\u0434|", "\u041f\u043e\u0445\u043e\u0436\u0438\u0435", "[\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0435\u0435]", "[->>]", ">>",
        "[>>]", ">", "[>]", "\u0414\u0440\u0443\u0433\u0438\u0435", "[\u0414\u0420\u0423\u0413\u0418\u0415]", "\u041f\u0440\u0435\u0434.", "[\u041f\u0440\u0435\u0434]", "\u0421\u043b\u0435\u0434.", "[\u0421\u043b\u0435\u0434]", "\u0414\u0430\u043d\u044c\u0448\u0435", "\u0421\u0442\u0440.",
        "\u041f\u043e\u0441\u043b\u0435\u0434.", "\u041f\u043e\u0441\u043b", "\u0412\u043f\u0435\u0440\u0451\u0434", "Selanjutnya", "Lainnya...", "Lainnya >", "Ti\u1ebfp theo", "[Trang sau]", "Trang ti\u1ebfp theo", "[Trang k\u1ebf]", "Ch\u01b0\u01a1ng ti\u1ebfp|",
        ">>Ch\u01b0\u01a1ng sau", ">>Ch\u01b0\u01a1ng k\u1ebf|", "\u0110o\u1ea1n ti\u1ebfp", "[\u0110o\u1ea1n sau]", "[->>]", ">>", "[>>]", ">", "[>]", "\u0110o\u1ea1n k\u1ebf", "[Nhi\u1ec1u h\u01a1n]",
        "Ti\u1ebfp theo>", "[Ti\u1ebfp theo>>]", "Ph\u1ea7n ti\u1ebfp theo", "[Ph\u1ea7n sau]"
        });
        officialLinks = (new String[] {
        "Official Website", "Official Forum"
        });
        homeUrls = (new String[] {
        "wap.browser.example", "http://forum.browser.example"
        });
        // This default search template uses the same value as the U.S. entry of searchUrls. The
        // query replaces %s.
        searchUrl = "http://search.browser.example/s?e=g_en&q=%s";
        searchUrls = (new String[] {
        "http://search.browser.example/s?e=g_in&q=%s", "http://search.browser.example/s?e=g_id&q=%s", "http://search.browser.example/s?e=g_en&q=%s", "http://search.browser.example/s?e=g_en&q=%s"
        });
        // countryNames, searchUrls, countryCodes, domainSuffixes, charsetIds and locales are
        // parallel, with four entries each, indexed by country. The final Others entry repeats the
        // U.S. values in each of the other tables.
        countryNames = (new String[] {
        "India", "Indonesia", "U.S", "Others"
        });
        countryCodes = (new String[] {
        "351", "350", "352", "352"
        });
        domainSuffixes = (new String[][] {
        (new String[] {
            "com", "net", "org", "mobi", "in", "co.in"
        }), (new String[] {
            "com", "net", "org", "mobi", "id", "co.id"
        }), (new String[] {
            "com", "us", "net", "org", "mobi"
        }), (new String[] {
            "com", "us", "net", "org", "mobi"
        })
        });
        countryPrompt = (new String[] {
        "Please select country:"
        });
        charsetIds = (new short[] {
        0x4009, 0x3809, 0x409, 0x409
        });
        locales = (new String[] {
        "en-in", "en-id", "en-us", "en-us"
        });
    }

    /**
     * Repeats the static initializer's steps, so the resource bundle and every table are reloaded
     * and resourcesLoaded is recomputed.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cn.uc.application.app.WebClient");
        mainScreen = null;
        instance = null;
        initStaticFields();
    }

    /**
     * Only these fields are reset. The country tables, nextPageLabels and the other tables keep
     * their values until initStaticFields runs again.
     */
    public static void staticSuperCleaningRoutine() {
        mainScreen = null;
        instance = null;
        resourcesLoaded = false;
        keyMapper = null;
        searchUrl = null;
        searchUrls = null;
    }
}
