// Stand-in for the de.science library, which can't be had: written from Fractal's calls.
package de.science.math;

/** A whole number that is not negative. */
public class Natural extends Scalar {
  public Natural(int value) {
    super(value);
    if(value < 0)
      throw new IllegalArgumentException("Not a natural number: " + value);
  }
  public String toString() {
    return Integer.toString(getIntValue());
  }
}
