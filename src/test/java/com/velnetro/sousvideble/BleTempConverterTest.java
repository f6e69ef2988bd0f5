/*
 * Pins down BleTempConverter's mapping between degrees and the plug's steps. Celsius is rounded to
 * the half degree before lookup, so 54.25 and 54.3 both give the step for 54.5. Inputs outside
 * 20–99.5 C, or 68–211 F, give -1. Steps past either end of the table clamp to 20 C or 99.5 C, and
 * a step between entries takes a neighbouring one, as 703 does 704's 25 C.
 */
package com.velnetro.sousvideble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BleTempConverterTest {

    @Test
    public void convertsBothWays() {
        assertEquals(704, BleTempConverter.C2Step(25.0f));
        assertEquals(25.0f, BleTempConverter.Step2C(704), 0);
        assertEquals(77, BleTempConverter.Step2F(704));
        assertEquals(697, BleTempConverter.F2Step(78));
        assertEquals(100, BleTempConverter.C2F(37.5f));
        assertEquals(100.0f, BleTempConverter.F2C(212), 0);
    }

    @Test
    public void roundsToHalfDegrees_andAnswersOutOfRange() {
        assertEquals(290, BleTempConverter.C2Step(54.3f)); // 54.5
        assertEquals(290, BleTempConverter.C2Step(54.25f));
        // 99.7 C rounds to 99.5 and is accepted, while 99.8 rounds past the top and gives -1.
        assertEquals(70, BleTempConverter.C2Step(99.7f));
        assertEquals(-1, BleTempConverter.C2Step(19.7f));
        assertEquals(-1, BleTempConverter.C2Step(99.8f));
        assertEquals(811, BleTempConverter.F2Step(68));
        // 211 F is about 99.44 C, which rounds to 99.5 and the same step, 70, as 99.7 C; 212 F
        // falls outside.
        assertEquals(70, BleTempConverter.F2Step(211));
        assertEquals(-1, BleTempConverter.F2Step(67));
        assertEquals(-1, BleTempConverter.F2Step(212));
    }

    @Test
    public void stepsOffTheTable_clampOrTakeTheNearest() {
        assertEquals(20.0f, BleTempConverter.Step2C(900), 0);
        assertEquals(99.5f, BleTempConverter.Step2C(10), 0);
        assertEquals(25.0f, BleTempConverter.Step2C(703), 0);
        assertEquals(82.0f, BleTempConverter.Step2C(120), 0);
    }
}
