/*
 * Tests run with this runner get a configuration copied field by field from the parent's and
 * changed only in shouldAcquire; startLoong is their shared way to bring up LoongActivity with
 * fresh media state.
 */
package com.sumsharp.loong;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.media.MediaManager;

/**
 * Robolectric runner that also loads javax.microedition.* into the sandbox, so MediaManager sees the
 * sandbox's MediaPlayer and LoongActivity.
 */
public class LoongTestRunner extends RobolectricTestRunner {

    public LoongTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // The package and class lists are copied into new lists, so the new configuration does not
        // share them with the builder.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                new ArrayList<>(b.instrumentedPackages), new ArrayList<>(b.instrumentedClasses), b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // Names under javax.microedition are acquired even where the parent would leave
                // them to the system loader; every other name keeps the parent's decision.
                return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
            }
        };
    }

    /** Starts LoongActivity through its real start, with a new MediaManager on media the host knows. */
    public static ActivityController<LoongActivity> startLoong() throws ReflectiveOperationException {
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare any track at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Field singleton = MediaManager.class.getDeclaredField("mediaManager");
        singleton.setAccessible(true);
        // Clearing the static singleton field drops any MediaManager left from an earlier test.
        singleton.set(null, null);
        // setup runs create, start, postCreate, resume and visible, so onCreate has loaded the
        // agent and started music before the controller is returned.
        return Robolectric.buildActivity(LoongActivity.class).setup();
    }
}
