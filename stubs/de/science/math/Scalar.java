// Stand-in for the de.science library, which can't be had: written from Fractal's calls.
package de.science.math;

/** A number that a ScalarField holds: a Real or a Natural. */
public abstract class Scalar {
  private final double value;

  protected Scalar(double value) {
    this.value = value;
  }
  public double getValue() {
    return value;
  }
  public int getIntValue() {
    return (int)value;
  }
  public String toString() {
    return Double.toString(value);
  }
}
