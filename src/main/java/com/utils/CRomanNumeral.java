/*
 * Turns an int into a Roman numeral by greedy subtraction over paired value and symbol tables,
 * taking the largest value first.
 */
package com.utils;

public class CRomanNumeral {

    /**
     * The two arrays run in parallel and must stay sorted in descending order, with subtractive
     * pairs such as 900 placed before 500.
     */
    private static final int[] _arrValues = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] _arrSymbols = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private int m_iNumber;

    public CRomanNumeral(int iNumber) {
        m_iNumber = iNumber;
    }

    /**
     * The numeral of the number, e.g. 14 gives "XIV"; 0 or less gives "".
     */
    @Override
    public String toString() {
        StringBuilder oNumeral = new StringBuilder();
        int iRemaining = m_iNumber;
        for (int i = 0; i < _arrValues.length; i++) {
            while (iRemaining >= _arrValues[i]) {
                oNumeral.append(_arrSymbols[i]);
                iRemaining -= _arrValues[i];
            }
        }
        return oNumeral.toString();
    }
}
