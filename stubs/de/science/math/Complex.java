// Stand-in for the de.science library, which can't be had: written from Fractal's calls.
package de.science.math;

/** A complex number that its methods change in place. */
public class Complex {
  private double re;
  private double im;

  public Complex(double re, double im) {
    this.re = re;
    this.im = im;
  }
  public void addRe(double d) {
    re += d;
  }
  public void addIm(double d) {
    im += d;
  }
  public void setRealValue(double re) {
    this.re = re;
  }
  public double getSquaredAbs() {
    return re*re + im*im;
  }
  // Both parts are computed from the old values first, so z.mult(z) squares z.
  public Complex mult(Complex c) {
    double newRe = re*c.re - im*c.im;
    double newIm = re*c.im + im*c.re;
    re = newRe;
    im = newIm;
    return this;
  }
  public void add(Complex c) {
    re += c.re;
    im += c.im;
  }
}
