/*
 * Checks the quote table's evaluation for a symbol given two quotes on consecutive days, and
 * checks that it throws NoQuoteDataException both for an unknown symbol and for a time before the
 * first quote.
 */
package de.zaltevex.spinfo.stocknews.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zaltevex.spinfo.stocknews.exceptions.NoQuoteDataException;

import java.time.LocalDateTime;

import org.junit.Test;

public class QuoteTableEvaluaturTest {

    @Test
    public void judgesKnownSymbolsAndRefusesUnknownOnes() throws Exception {
        QuoteTableEvaluatur evaluatur = new QuoteTableEvaluatur();
        LocalDateTime day = LocalDateTime.of(2024, 3, 4, 17, 30);
        evaluatur.addQuote("SAP", day, 171.2);
        evaluatur.addQuote("SAP", day.plusDays(1), 173.9);
        assertTrue(evaluatur.getEvaluation("SAP", day.plusDays(2)));
        assertFalse(evaluatur.getEvaluation("SAP", day));
        for (String symbol : new String[] { "XYZ", "SAP" }) {
            try {
                evaluatur.getEvaluation(symbol, day.minusDays(1));
                // Reached only when no exception was thrown, so the test fails with the symbol as
                // its message.
                assertTrue(symbol, false);
            } catch (NoQuoteDataException expected) {
            }
        }
    }
}
