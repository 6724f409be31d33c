// Stand-in for the de.science library, which can't be had: written from Fractal's calls.
package de.science.math;

public class Real extends Scalar {
  public Real(double value) {
    super(value);
  }
}
