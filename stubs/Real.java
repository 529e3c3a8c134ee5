// Stand-in for the outside Real floating-point library for MIDP devices, which no registry
// serves: only the members jDOFMIDlet calls, doing decimal arithmetic with java.math.BigDecimal.
// Text that is not a number and a division by zero throw.
import java.math.BigDecimal;
import java.math.MathContext;

public class Real {
    public static final Real ONE = new Real();
    static {
        ONE.assign("1");
    }
    private BigDecimal m_value = BigDecimal.ZERO;

    public void assign(String s) {
        m_value = new BigDecimal(s);
    }

    public void assign(Real r) {
        m_value = r.m_value;
    }

    public void add(Real r) {
        m_value = m_value.add(r.m_value);
    }

    public void sub(Real r) {
        m_value = m_value.subtract(r.m_value);
    }

    public void mul(Real r) {
        m_value = m_value.multiply(r.m_value);
    }

    public void mul(int n) {
        m_value = m_value.multiply(BigDecimal.valueOf(n));
    }

    public void div(Real r) {
        m_value = m_value.divide(r.m_value, MathContext.DECIMAL64);
    }

    public void div(int n) {
        m_value = m_value.divide(BigDecimal.valueOf(n), MathContext.DECIMAL64);
    }

    public boolean isNegative() {
        return m_value.signum() < 0;
    }

    public String toString() {
        return m_value.toPlainString();
    }
}
