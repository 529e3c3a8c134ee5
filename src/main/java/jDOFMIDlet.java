/*
 * Runs a depth-of-field calculator on a MIDP device. Four text fields for focal length, aperture,
 * circle of confusion and subject distance are filled from a record store. The Calculate command
 * parses them into shared Real scratch values and shows the near limit, far limit and hyperfocal
 * distance in an alert. startApp must run before any calculation, because it opens the store,
 * builds the form and allocates the Real values. pauseApp and destroyApp write the four field
 * strings back to records 1 to 4 and close the store, and startApp reopens it and rereads them on
 * resume.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class jDOFMIDlet extends MIDlet implements CommandListener {
    static final String CALCULATE_STRING = "Calculate";
    /**
     * Record IDs of the four saved values. They match the IDs a fresh store hands out when
     * pauseApp or destroyApp append the values in this order, since the first record added gets ID
     * 1.
     */
    static final int REG_FOCAL = 1;
    static final int REG_APERTURE = 2;
    static final int REG_COC = 3;
    static final int REG_DISTANCE = 4;
    Display m_display;
    TextField m_focalLength = null;
    TextField m_aperture = null;
    TextField m_coc = null;
    TextField m_distance = null;
    RecordStore m_rs; 
    Form form;
    
    /**
     * Shows the about alert for three seconds and then switches the display to next.
     */
    void showSplashScreen(Displayable next) {
        Alert a = new Alert("About jDOF", "By Alex Sample\nalex.sample@mail.example", null, null);
        a.setTimeout(3000);
        m_display.setCurrent(a, next);
    }
    
    static final Command calcCommand = new Command(CALCULATE_STRING, Command.SCREEN, 0);
    static final Command exitCommand = new Command("Exit", Command.STOP, 2);
    /**
     * Scratch values shared by every calculation and allocated in startApp. getResults overwrites
     * each one on every run, so nothing carries over between calculations.
     */
    static Real f = null;
    static Real ff = null;
    static Real a = null;
    static Real s = null;
    static Real ac = null;
    static Real d1 = null;
    static Real d2 = null;
    static Real h = null;
    static Real aux1 = null;
    static Real aux2 = null;

    /**
     * Errors are swallowed, so a failed write simply leaves that value unsaved.
     */
    private void addRecord(String val)
    {
        try {
            byte[] data = val.getBytes();
            m_rs.addRecord(data, 0, data.length);
        } catch (Exception e) {

        }
    }
    
    private void setRecord(int id, String val)
    {
        try {
            byte[] data = val.getBytes();
            m_rs.setRecord(id, data, 0, data.length);
        } catch (Exception e) {

        }
    }

    /**
     * Falls back to def when the record cannot be read, as on first run when the store was just
     * created empty, so the form then shows the built-in defaults.
     */
    private String getRecord(int id, String def)
    {
        try {
            byte[] data = m_rs.getRecord(id);
            return new String(data);
        } catch (Exception e) {
            return def;
        }
    }

    public void startApp() throws MIDletStateChangeException {
        try {
            // Passing true creates the store if it does not exist; it is reopened on every start
            // because pauseApp closes it.
            m_rs = RecordStore.openRecordStore("jDOF", true);

            m_display = Display.getDisplay(this);
            form = new Form("jDOF Calculator");
            m_focalLength = new TextField("Focal Length(mm)", getRecord(REG_FOCAL, "100"), 5, TextField.ANY);
            m_aperture    = new TextField("Aperture", getRecord(REG_APERTURE, "5.6"), 4, TextField.ANY);
            m_coc         = new TextField("COC", getRecord(REG_COC, "0.019"), 7, TextField.ANY);
            m_distance    = new TextField("Distance(m)", getRecord(REG_DISTANCE, "1.5"), 9, TextField.ANY);

            form.append(m_focalLength);
            form.append(m_aperture);
            form.append(m_coc);
            form.append(m_distance);
            form.addCommand(exitCommand);
            form.addCommand(calcCommand);
            form.setCommandListener(this);

            f = new Real();
            ff = new Real();
            a = new Real();
            s = new Real();
            ac = new Real();
            d1 = new Real();
            d2 = new Real();
            h = new Real();
            aux1 = new Real();
            aux2 = new Real();
            showSplashScreen(form);
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }
    
    public void pauseApp() {
        // The values are saved and the store closed before the fields are dropped, as startApp
        // reopens the store and rebuilds the fields from it.
        try {
            // An empty store gets the four values appended in field order so their IDs become 1 to
            // 4; otherwise those IDs are overwritten in place.
            if (m_rs.getNumRecords() > 0) {
                setRecord(REG_FOCAL, m_focalLength.getString());
                setRecord(REG_APERTURE, m_aperture.getString());
                setRecord(REG_COC, m_coc.getString());
                setRecord(REG_DISTANCE, m_distance.getString());
            } else {
                addRecord(m_focalLength.getString());
                addRecord(m_aperture.getString());
                addRecord(m_coc.getString());
                addRecord(m_distance.getString());
            }
            m_rs.closeRecordStore();
        } catch (Exception e) {

        }
        m_display = null;
        m_focalLength = null;
        m_aperture = null;
        m_coc = null;
        m_distance = null;
        form = null;
    }
    
    public void destroyApp(boolean unconditional) {
        try {
            // Same save sequence as pauseApp, so values typed before Exit are restored on the next
            // launch.
            if (m_rs.getNumRecords() > 0) {
                setRecord(REG_FOCAL, m_focalLength.getString());
                setRecord(REG_APERTURE, m_aperture.getString());
                setRecord(REG_COC, m_coc.getString());
                setRecord(REG_DISTANCE, m_distance.getString());
            } else {
                addRecord(m_focalLength.getString());
                addRecord(m_aperture.getString());
                addRecord(m_coc.getString());
                addRecord(m_distance.getString());
            }
            m_rs.closeRecordStore();
        } catch (Exception e){

        }            
        notifyDestroyed();
    }
    
    /**
     * Worked example with the defaults 100, 5.6, 0.019 and 1.5: ac = 0.1064, s = 1500, aux1 = 1400
     * / 10000 * 0.1064 = 0.014896, far = 1500 / 0.985104 ≈ 1522.7 mm, near = 1500 / 1.014896 ≈
     * 1478 mm, hyperfocal = 10000 / 0.1064 + 100 ≈ 94085 mm, shown as about 1.52 m, 1.48 m and
     * 94.08 m.
     */
    private String getResults() {
        try {
        // ff = f^2, ac = aperture * CoC, s = distance in mm
        f.assign(m_focalLength.getString());
        ff.assign(f);
        ff.mul(f);

        a.assign(m_aperture.getString());
        ac.assign(m_coc.getString());
        ac.mul(a);

        s.assign(m_distance.getString());
        s.mul(1000);

        // aux1 = ac * (s - f) / f^2
        aux1.assign(s);
        aux1.sub(f);
        aux1.div(ff);
        aux1.mul(ac);

        // Far limit: s / (1 - aux1), in metres
        aux2.assign(Real.ONE);
        aux2.sub(aux1);
        d1.assign(s);
        d1.div(aux2);
        d1.div(1000);

        // Near limit: s / (1 + aux1), in metres
        aux2.assign(Real.ONE);
        aux2.add(aux1);
        d2.assign(s);
        d2.div(aux2);
        d2.div(1000);

        // Hyperfocal distance: f^2 / ac + f, in metres
        h.assign(ff);
        h.div(ac);
        h.add(f);
        h.div(1000);

        // aux1 exceeds 1 exactly when s is beyond the hyperfocal distance, which makes the far
        // divisor negative, so a negative far limit is shown as Inf.
        return "Near: " + d2.toString() + "m\n" +
               "Far: "  + (d1.isNegative() ? "Inf" : d1.toString()+"m") + "\n" +
               "Hyper Focal: " + h.toString() + "m\n" ;
        } catch( Exception e) {
            // Any exception while parsing or computing lands here, and the user sees the expected
            // input ranges instead of results.
            return "Focal length=[1-1000]" + "\n" +
                   "Aperture=[1-64]" + "\n" + 
                   "CoC=0.019" + "\n" +
                   "Distance=0.0001-2000";
        }
    }

    /**
     * Commands are matched by label text, so renaming a command's label means changing the string
     * compared here too.
     */
    public void commandAction(Command c, Displayable d){
        String label = c.getLabel();
        if(label.equals("Exit")) {
            destroyApp(true);
        }
        else if (label.equals(CALCULATE_STRING)) {
            Alert a = new Alert("jDOF Results", getResults(), null, null);
            a.setTimeout(Alert.FOREVER);
            // The results alert stays until dismissed and then returns to the form, which keeps
            // the entered values.
            m_display.setCurrent(a, form);
        }
    }
}
