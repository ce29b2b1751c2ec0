/*
 * Computes exponentially growing retry delays. Each duration call multiplies the minimum by factor
 * raised to the attempt count, applies optional jitter, caps the result at max and then advances
 * the count until reset.
 */
package com.quavero.signaling.io.yssocket.backo;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Backoff {
  public long ms = 100;
  public long max = 10000;
  public int factor = 2;
  public double jitter = 0;
  public int attempts;

  public Backoff() {

  }
  /**
   * Minimum duration (ms). Default = 100
   */
  public Backoff setMin(long min) {
    this.ms = min;
    return this;
  }
  /**
   * Maximum duration (ms). Default = 10000
   */
  public Backoff setMax(long max) {
    this.max = max;
    return this;
  }
  /**
   * Factor. Default = 2
   */
  public Backoff setFactor(int factor) {
    this.factor = factor;
    return this;
  }
  /**
   * Jitter. Default = 0
   */
  public Backoff setJitter(double jitter) {
    this.jitter = jitter;
    return this;
  }

  /**
   * Return the backoff duration
   */
  public long duration() {
    // BigInteger keeps large powers from overflowing before the cap. With the defaults, attempt 0
    // gives 100 ms, attempt 3 gives 800 and attempt 7 gives 12800, which is capped to 10000.
    // Jitter shifts the value by rand*jitter*ms, subtracting when floor(rand*10) is even and
    // adding otherwise.
    BigInteger ms = BigInteger.valueOf(this.ms).multiply(BigInteger.valueOf(factor).pow(this.attempts++));
    if (this.jitter != 0) {
      double rand =  Math.random();
      double deviation = Math.floor(rand * 10);
      BigInteger delta = BigDecimal.valueOf(rand).multiply(BigDecimal.valueOf(this.jitter)).multiply(new BigDecimal(ms)).toBigInteger();
      if ((((int) deviation) & 1) == 0) {
        ms = ms.subtract(delta);
      } else {
        ms = ms.add(delta);
      }
    }
    return ms.min(BigInteger.valueOf(this.max)).longValue();
  }

  /**
   * Reset the number of attempts.
   */
  public void reset() {
    this.attempts = 0;
  }

  /**
   * Get the number of attempts
   */
  public int getAttempts() {
    return this.attempts;
  }
}
