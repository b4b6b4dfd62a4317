/*
 * Defines an abstract yes-or-no evaluation of a stock symbol at a point in time.
 */
package de.zaltevex.spinfo.stocknews.evaluation.processing;

import de.zaltevex.spinfo.stocknews.exceptions.NoQuoteDataException;

import java.time.LocalDateTime;

public abstract class StockEvaluatur {
    /**
     * Subclasses supply the rule and may throw NoQuoteDataException instead of returning a result.
     */
    public abstract boolean getEvaluation(String symbolString,LocalDateTime dateTime) throws NoQuoteDataException;
}
