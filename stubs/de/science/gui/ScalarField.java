// Stand-in for the de.science library, which can't be had: written from Fractal's calls.
package de.science.gui;

import de.science.math.Natural;
import de.science.math.Real;
import de.science.math.Scalar;

import java.awt.TextField;
import java.math.BigDecimal;

/** A text field for a Real or a Natural; text that is no such number leaves the last valid one. */
public class ScalarField extends TextField {
  private Scalar scalar;

  public ScalarField(Scalar scalar) {
    setScalar(scalar);
  }
  public void setScalar(Scalar scalar) {
    this.scalar = scalar;
    setText(scalar.toString());
  }
  public Scalar getScalar() {
    String text = getText().trim();
    try {
      scalar = (scalar instanceof Natural) ? new Natural(Integer.parseInt(text))
                                           : new Real(new BigDecimal(text).doubleValue());
    }
    catch(IllegalArgumentException e) {
      // NumberFormatException included: the last valid scalar stays and is shown again.
      setText(scalar.toString());
    }
    return scalar;
  }
}
