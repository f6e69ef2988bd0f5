/*
 * Converts between Celsius, Fahrenheit and integer step values through a fixed table of
 * half-degree Celsius points from 20.0 to 99.5. The table is built lazily into two static maps on
 * the first C2Step or Step2C call: cMap turns a rounded Celsius value into a step, and sMap
 * reverses it. The Fahrenheit methods convert to or from Celsius and then go through the Celsius
 * methods, so every lookup shares the same table. Going to steps, out-of-range input yields -1;
 * going from steps, out-of-range input clamps to the table ends.
 */
package com.velnetro.sousvideble;

import java.util.HashMap;

public class BleTempConverter {
    /**
     * Becomes true once both maps are filled; C2Step and Step2C check it so the table is built
     * only once.
     */
    private static boolean init = false;
    /**
     * Keys are exact half-degree floats, because lookups match keys by Float equality and not by
     * nearness.
     */
    private static HashMap<Float, Integer> cMap;
    /**
     * Derived from cMap, so it is only valid after the whole cMap block has run.
     */
    private static HashMap<Integer, Float> sMap;

    /**
     * Does nothing when init is already true; cMap must be filled before the loop below reads it.
     */
    private static void initSteps() {
        if (!init) {
            cMap = new HashMap<Float, Integer>();
            sMap = new HashMap<Integer, Float>();

            // Step values fall as temperature rises, from 811 at 20.0 to 70 at 99.5, and Step2C
            // relies on those two end values for clamping.
            cMap.put(20.0f, 811);
            cMap.put(20.5f, 800);
            cMap.put(21.0f, 789);
            cMap.put(21.5f, 779);
            cMap.put(22.0f, 770);
            cMap.put(22.5f, 760);
            cMap.put(23.0f, 751);
            cMap.put(23.5f, 739);
            cMap.put(24.0f, 730);
            cMap.put(24.5f, 721);
            cMap.put(25.0f, 704);
            cMap.put(25.5f, 697);
            cMap.put(26.0f, 688);
            cMap.put(26.5f, 678);
            cMap.put(27.0f, 669);
            cMap.put(27.5f, 659);
            cMap.put(28.0f, 650);
            cMap.put(28.5f, 639);
            cMap.put(29.0f, 630);
            cMap.put(29.5f, 621);
            cMap.put(30.0f, 610);
            cMap.put(30.5f, 601);
            cMap.put(31.0f, 592);
            cMap.put(31.5f, 582);
            cMap.put(32.0f, 572);
            cMap.put(32.5f, 561);
            cMap.put(33.0f, 555);
            cMap.put(33.5f, 546);
            cMap.put(34.0f, 537);
            cMap.put(34.5f, 531);
            cMap.put(35.0f, 524);
            cMap.put(35.5f, 522);
            cMap.put(36.0f, 511);
            cMap.put(36.5f, 505);
            cMap.put(37.0f, 496);
            cMap.put(37.5f, 489);
            cMap.put(38.0f, 480);
            cMap.put(38.5f, 471);
            cMap.put(39.0f, 466);
            cMap.put(39.5f, 458);
            cMap.put(40.0f, 452);
            cMap.put(40.5f, 444);
            cMap.put(41.0f, 443);
            cMap.put(41.5f, 435);
            cMap.put(42.0f, 429);
            cMap.put(42.5f, 423);
            cMap.put(43.0f, 416);
            cMap.put(43.5f, 409);
            cMap.put(44.0f, 404);
            cMap.put(44.5f, 393);
            cMap.put(45.0f, 388);
            cMap.put(45.5f, 382);
            cMap.put(46.0f, 376);
            cMap.put(46.5f, 371);
            cMap.put(47.0f, 365);
            cMap.put(47.5f, 358);
            cMap.put(48.0f, 354);
            cMap.put(48.5f, 349);
            cMap.put(49.0f, 345);
            cMap.put(49.5f, 340);
            cMap.put(50.0f, 333);
            cMap.put(50.5f, 329);
            cMap.put(51.0f, 322);
            cMap.put(51.5f, 317);
            cMap.put(52.0f, 313);
            cMap.put(52.5f, 309);
            cMap.put(53.0f, 304);
            cMap.put(53.5f, 297);
            cMap.put(54.0f, 294);
            cMap.put(54.5f, 290);
            cMap.put(55.0f, 286);
            cMap.put(55.5f, 280);
            cMap.put(56.0f, 276);
            cMap.put(56.5f, 272);
            cMap.put(57.0f, 267);
            cMap.put(57.5f, 263);
            cMap.put(58.0f, 259);
            cMap.put(58.5f, 255);
            cMap.put(59.0f, 251);
            cMap.put(59.5f, 247);
            cMap.put(60.0f, 243);
            cMap.put(60.5f, 239);
            cMap.put(61.0f, 236);
            cMap.put(61.5f, 232);
            cMap.put(62.0f, 228);
            cMap.put(62.5f, 225);
            cMap.put(63.0f, 221);
            cMap.put(63.5f, 218);
            cMap.put(64.0f, 215);
            cMap.put(64.5f, 212);
            cMap.put(65.0f, 208);
            cMap.put(65.5f, 204);
            cMap.put(66.0f, 201);
            cMap.put(66.5f, 199);
            cMap.put(67.0f, 196);
            cMap.put(67.5f, 192);
            cMap.put(68.0f, 189);
            cMap.put(68.5f, 186);
            cMap.put(69.0f, 184);
            cMap.put(69.5f, 181);
            cMap.put(70.0f, 178);
            cMap.put(70.5f, 175);
            cMap.put(71.0f, 173);
            cMap.put(71.5f, 171);
            cMap.put(72.0f, 168);
            cMap.put(72.5f, 165);
            cMap.put(73.0f, 161);
            cMap.put(73.5f, 159);
            cMap.put(74.0f, 158);
            cMap.put(74.5f, 155);
            cMap.put(75.0f, 153);
            cMap.put(75.5f, 150);
            cMap.put(76.0f, 148);
            cMap.put(76.5f, 146);
            cMap.put(77.0f, 144);
            cMap.put(77.5f, 142);
            cMap.put(78.0f, 139);
            cMap.put(78.5f, 138);
            cMap.put(79.0f, 135);
            cMap.put(79.5f, 133);
            cMap.put(80.0f, 131);
            cMap.put(80.5f, 129);
            cMap.put(81.0f, 127);
            cMap.put(81.5f, 125);
            cMap.put(82.0f, 124);
            cMap.put(82.5f, 112);
            cMap.put(83.0f, 109);
            cMap.put(83.5f, 106);
            cMap.put(84.0f, 104);
            cMap.put(84.5f, 103);
            cMap.put(85.0f, 102);
            cMap.put(85.5f, 100);
            cMap.put(86.0f, 99);
            cMap.put(86.5f, 97);
            cMap.put(87.0f, 95);
            cMap.put(87.5f, 94);
            cMap.put(88.0f, 93);
            cMap.put(88.5f, 92);
            cMap.put(89.0f, 91);
            cMap.put(89.5f, 90);
            cMap.put(90.0f, 89);
            cMap.put(90.5f, 88);
            cMap.put(91.0f, 87);
            cMap.put(91.5f, 86);
            cMap.put(92.0f, 85);
            cMap.put(92.5f, 84);
            cMap.put(93.0f, 83);
            cMap.put(93.5f, 82);
            cMap.put(94.0f, 81);
            cMap.put(94.5f, 80);
            cMap.put(95.0f, 79);
            cMap.put(95.5f, 78);
            cMap.put(96.0f, 77);
            cMap.put(96.5f, 76);
            cMap.put(97.0f, 75);
            cMap.put(97.5f, 74);
            cMap.put(98.0f, 73);
            cMap.put(98.5f, 72);
            cMap.put(99.0f, 71);
            cMap.put(99.5f, 70);

            // Adding 0.5 is exact in binary floating point, so i hits every key exactly and the
            // 160 lookups never miss. If two temperatures shared a step, the higher temperature
            // would overwrite the lower in sMap.
            for (float i = 20.0f; i < 100.0f; i += .5) {
                sMap.put(cMap.get(i), i);
            }

            // Set last so a partly built table is never marked ready.
            init = true;
        }
    }

    public static int C2Step(float temp) {
        if (!init) {
            initSteps();
        }
        // Math.round rounds halves up: 63.3 becomes 126.6, then 127, then 63.5, giving step 218;
        // 63.2 becomes 126.4, then 126, then 63.0, giving 221.
        float myKey = Math.round(temp * 2) / 2.0f; // round to nearest .5
        // A NaN input rounds to 0, so it also falls below 20.0 and returns -1 here.
        if (myKey < 20.0f || myKey > 99.5) {
            return -1;
        } else {
            return cMap.get(myKey);
        }
    }

    public static int F2Step(int temp) {
        // 68 F is exactly 20.0 C and 211 F is about 99.44 C, which rounds to 99.5, while 212 F
        // would give 100.0 and fall outside the table. For example, 150 F gives about 65.56 C,
        // which rounds to 65.5 and returns step 204.
        if (temp < 68 || temp > 211) {
            return -1;
        } else {
            return C2Step(F2C(temp));
        }
    }

    /**
     * Returns the unrounded value; C2Step does the rounding to the half-degree grid.
     */
    public static float F2C(int temp) {
        return (temp - 32.0f) * 5.0f / 9.0f;
    }

    public static int C2F(float temp) {
        // Rounds to a whole degree, halves up, so 63.5 C gives 146.3 and returns 146.
        return (int) Math.round(((temp * 1.8) + 32.0));
    }

    public static float Step2C(int targetStep) {
        if (!init) {
            initSteps();
        }
        float temp_to_return;
        // Steps above 811 clamp to 20.0 and steps below 70 clamp to 99.5, matching the table ends.
        if (targetStep > 811) {
            temp_to_return = sMap.get(811);
        } else if (targetStep < 70) {
            temp_to_return = sMap.get(70);
        } else {
            if (sMap.containsKey(targetStep)) {
                temp_to_return = sMap.get(targetStep);
            } else {
                // look for the closest known step above or below
                for (int i = 1; i < 20; i++) {
                    if (sMap.containsKey(targetStep + i)) {
                        return sMap.get(targetStep + i);
                    }
                    if (sMap.containsKey(targetStep - i)) {
                        return sMap.get(targetStep - i);
                    }
                }
                // The widest gap between neighbouring steps is 17, from 704 to 721, so any step
                // from 70 to 811 finds a neighbour within nine before this line.
                return -1.0f;
            }
        }
        return temp_to_return;
    }

    public static int Step2F(int targetStep) {
        // Applies the step lookup and then C2F, so step 218 gives 63.5 C and returns 146.
        return C2F(Step2C(targetStep));
    }


    /**
     * Holds a float and an int with getters and setters. Because this is a non-static inner class,
     * each instance needs an enclosing BleTempConverter.
     */
    private class AdcStep {
        private float c;
        private int step;

        public AdcStep(float c, int step) {
            this.c = c;
            this.step = step;
        }

        public float getC() {
            return c;
        }

        public void setC(float c) {
            this.c = c;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }
}
