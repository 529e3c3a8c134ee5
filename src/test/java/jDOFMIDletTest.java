/*
 * Drives jDOFMIDlet through the MicroEmulator headless host and checks what the display shows.
 * Each test starts the MIDlet with an in-memory or file-backed record store, fills the form's text
 * fields in order, fires its commands directly, and reads the resulting form or alert. In the
 * file-backed tests, starting again reads back what the previous run stored on exit or destroy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class jDOFMIDletTest {
    /**
     * The alert text expected when an input is missing or out of range, as in the last two cases
     * of the calculate test.
     */
    static final String RANGES = "Focal length=[1-1000]\nAperture=[1-64]\nCoC=0.019\nDistance=0.0001-2000";

    static jDOFMIDlet start(String rms) {
        // Starts the emulator with the system class loader and the chosen record store ("memory"
        // or "file"), then returns the MIDlet it launched.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", rms, "jDOFMIDlet"});
        return (jDOFMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable shown(jDOFMIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Waits out the 3 s splash and returns the form the phone shows.
    static Form shownForm(jDOFMIDlet midlet) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 s, which covers the splash; if no Form appears
        // by then, the cast below throws.
        for (int i = 0; i < 50 && !(shown(midlet) instanceof Form); i++) {
            Thread.sleep(100);
        }
        Form form = (Form) shown(midlet);
        assertEquals("jDOF Calculator", form.getTitle());
        return form;
    }

    static String values(Form form) {
        String values = "";
        for (int i = 0; i < form.size(); i++) {
            // Joins the field strings with single spaces, so the default form gives "100 5.6 0.019
            // 1.5"; every item must be a TextField.
            values += (i > 0 ? " " : "") + ((TextField) form.get(i)).getString();
        }
        return values;
    }

    static void type(Form form, String... values) {
        // Fills the first values.length fields in form order and leaves any later fields
        // unchanged.
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
    }

    static String calculate(jDOFMIDlet midlet, Form form) {
        // Calls the handler directly instead of through a soft key, so the results alert is
        // expected to be current at once.
        midlet.commandAction(jDOFMIDlet.calcCommand, form);
        Alert alert = (Alert) shown(midlet);
        assertEquals("jDOF Results", alert.getTitle());
        return alert.getString();
    }

    static double metres(String results, String label) {
        // Skips the label plus ": " and reads up to the next "m\n", so "Near: 1.478m\n" yields
        // 1.478.
        int at = results.indexOf(label + ": ") + label.length() + 2;
        return Double.parseDouble(results.substring(at, results.indexOf("m\n", at)));
    }

    @Test
    public void startShowsSplashThenFormWithDefaults() throws Exception {
        jDOFMIDlet midlet = start("memory");
        assertEquals("About jDOF", shown(midlet).getTitle());
        assertEquals("100 5.6 0.019 1.5", values(shownForm(midlet)));
    }

    @Test
    public void calculateShowsLimitsOrInfinityOrRanges() {
        jDOFMIDlet midlet = start("memory");
        String results = calculate(midlet, midlet.form);
        // Defaults are 100, 5.6, 0.019 and 1.5; a tolerance of 0.0005 checks three decimals.
        assertEquals(1.478, metres(results, "Near"), 0.0005);
        assertEquals(1.523, metres(results, "Far"), 0.0005);
        assertEquals(94.085, metres(results, "Hyper Focal"), 0.0005);

        // A distance of 200 lies beyond the 94.085 hyperfocal distance, so the far limit is
        // infinite.
        type(midlet.form, "100", "5.6", "0.019", "200");
        assertTrue(calculate(midlet, midlet.form).contains("Far: Inf\n"));
        type(midlet.form, "100", "5.6", "0.019", "");
        assertEquals(RANGES, calculate(midlet, midlet.form));
        type(midlet.form, "100", "0", "0.019", "1.5");
        assertEquals(RANGES, calculate(midlet, midlet.form));
    }

    @Test
    public void exitSavesValuesAndOverwritesThemNextTime() throws Exception {
        // Uses a fresh home directory per run, keyed by nanoTime, so the file store starts empty.
        System.setProperty("user.home", new File("target/home" + System.nanoTime()).getAbsolutePath());
        jDOFMIDlet midlet = start("file");
        type(midlet.form, "50", "2.8", "0.03", "3");
        midlet.commandAction(jDOFMIDlet.exitCommand, midlet.form);

        midlet = start("file");
        Form form = shownForm(midlet);
        assertEquals("50 2.8 0.03 3", values(form));
        type(form, "35", "8", "0.02", "10");
        midlet.commandAction(jDOFMIDlet.exitCommand, form);

        midlet = start("file");
        // There are still four records after two saves, one per field, so the second exit replaced
        // the first values rather than adding to them.
        assertEquals(4, midlet.m_rs.getNumRecords());
        assertEquals("35 8 0.02 10", values(midlet.form));
    }

    @Test
    public void pauseAndResumeBringBackTheFormWithTypedValues() throws Exception {
        System.setProperty("user.home", new File("target/home" + System.nanoTime()).getAbsolutePath());
        jDOFMIDlet midlet = start("file");
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        type(midlet.form, "100", "5.6", "0.019", "200");
        // Pausing and then starting through MIDletAccess mimics the host suspending and resuming
        // the MIDlet.
        host.pauseApp();
        host.startApp();
        Form form = shownForm(midlet);
        assertEquals("100 5.6 0.019 200", values(form));
        assertTrue(calculate(midlet, form).contains("Far: Inf\n"));

        // Destroyed while paused, it keeps what was typed before the pause.
        type(form, "50", "2.8", "0.03", "3");
        host.pauseApp();
        // Destroyed while paused, the MIDlet still yields the values typed after resuming when it
        // is next started.
        host.destroyApp(true);
        assertEquals("50 2.8 0.03 3", values(start("file").form));
    }
}
