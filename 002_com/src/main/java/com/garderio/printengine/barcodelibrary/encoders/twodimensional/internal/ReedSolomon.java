package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

class ReedSolomon
{
    private final int polynom = 0x12d; // bitmask of the prime polynomial
    private int symbolSize; // symbol size
    private int logmod; // modulus for the log/antilog lookups
    private int[] rspoly; // the reed solomon polynomial will be stored here
    private int[] log; // log table for modular multiplication
    private int[] alog; // antilog table for modular multiplication

    public ReedSolomon()
    {
        Initialize();
    }

    public void Initialize()
    {
        int b;
        symbolSize = 0;
        b = 1;
        while (b <= polynom)
        {
            symbolSize++;
            b <<= 1;
        }
        // With 0x12d the loop ends at b = 0x200, so after this shift b is 0x100, symbolSize is 8
        // and logmod is 255.
        b = b >> 1;
        symbolSize--;
        logmod = (1 << symbolSize) - 1; // calculate Galois Field
        // log[0] is never filled, so every log lookup below is guarded by a nonzero check.
        log = new int[1 << symbolSize];
        alog = new int[logmod];
        int l = 1;
        for (int i = 0; i < logmod; i++)
        {
            alog[i] = l; // log/antilog tables:
            log[l] = i; // log[i] is the discrete log of i to base a
            // alog[i] is a to the power i
            l <<= 1; // (*a) for galois field
            if ((l & b) != 0) // if poly is reached
            {
                l ^= polynom; // reduce by the polynomial
            }
        }
    }

    /**
     * InitializeCode must run first, since rspoly sets the check-byte count; nd must not exceed
     * data.length.
     */
    public int[] Encode(int nd, int[] data)
    {
        // Returns the check bytes computed over the first nd values of data
        int[] ecc = new int[rspoly.length - 1];
        for (int j = 0; j < rspoly.length - 1; j++)
        {
            ecc[j] = 0;
        }
        for (int i = 0; i < nd; i++)
        {
            // In this shift-register division, the top check byte combined with the next data
            // value drives each step.
            int feedback = ecc[rspoly.length - 2] ^ data[i];
            for (int j = rspoly.length - 2; j > 0; j--)
            {
                if (feedback > 0 && rspoly[j] != 0)
                {
                    ecc[j] = ecc[j - 1]
                            ^ alog[(log[feedback] + log[rspoly[j]]) % logmod];
                } else
                {
                    ecc[j] = ecc[j - 1];
                }
            }
            if (feedback > 0 && rspoly[0] != 0)
            {
                ecc[0] = alog[(log[feedback] + log[rspoly[0]]) % logmod];
            } else
            {
                ecc[0] = 0;
            }
        }
        return ecc;
    }

    /**
     * Builds the generator polynomial as the product of (x + alpha^k) for k from b to b+nc-1;
     * rspoly[nc] stays 1.
     */
    public void InitializeCode(int nc, int b)
    {
        rspoly = new int[nc + 1];
        rspoly[0] = 1;
        for (int i = 1; i < rspoly.length; i++)
        {
            rspoly[i] = 1;
            for (int j = i - 1; j > 0; j--)
            {
                if (rspoly[j] != 0)
                {
                    rspoly[j] = alog[(log[rspoly[j]] + b) % logmod];
                }
                // Multiplying by (x + alpha^b) makes new coefficient j equal old j times alpha^b
                // plus old j-1.
                rspoly[j] ^= rspoly[j - 1];
            }
            rspoly[0] = alog[(log[rspoly[0]] + b) % logmod];
            b++;
        }
    }
}
