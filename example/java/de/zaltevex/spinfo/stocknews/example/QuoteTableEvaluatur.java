/*
 * Answers StockEvaluatur's question from quotes held in memory. addQuote files each price under
 * its symbol in a time-sorted table. getEvaluation takes the latest quote at or before the asked
 * time and compares it with the quote just before it. main fills two symbols with two days of
 * prices, then asks about the second day for both and for a symbol with no table, which ends in
 * the exception branch.
 */
package de.zaltevex.spinfo.stocknews.example;

import de.zaltevex.spinfo.stocknews.evaluation.processing.StockEvaluatur;
import de.zaltevex.spinfo.stocknews.exceptions.NoQuoteDataException;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Example subclass: judges a symbol at a time from a small in-memory quote table. The judgement is
 * true when the last quote at that time is above the quote before it.
 */
public class QuoteTableEvaluatur extends StockEvaluatur {

    /**
     * Per symbol, prices keyed by time; the TreeMap ordering is what lets floorEntry and
     * lowerEntry find neighbouring quotes, and a second price at the same time replaces the first.
     */
    private final Map<String, TreeMap<LocalDateTime, Double>> quotes = new HashMap<String, TreeMap<LocalDateTime, Double>>();

    public void addQuote(String symbol, LocalDateTime time, double price) {
        if (!quotes.containsKey(symbol)) {
            quotes.put(symbol, new TreeMap<LocalDateTime, Double>());
        }
        quotes.get(symbol).put(time, price);
    }

    @Override
    public boolean getEvaluation(String symbolString, LocalDateTime dateTime) throws NoQuoteDataException {
        TreeMap<LocalDateTime, Double> table = quotes.get(symbolString);
        // floorEntry picks the latest quote not after dateTime, so a time between two quotes uses
        // the earlier one; an unknown symbol and a time before the first quote both reach the
        // exception.
        Map.Entry<LocalDateTime, Double> quote = table == null ? null : table.floorEntry(dateTime);
        if (quote == null) {
            throw new NoQuoteDataException("No quote for " + symbolString + " at " + dateTime);
        }
        Map.Entry<LocalDateTime, Double> before = table.lowerEntry(quote.getKey());
        // A lone quote has no predecessor and counts as not rising, and equal prices also give
        // false; e.g. 171.2 then 173.9 yields true, 48.6 then 47.1 yields false.
        return before != null && quote.getValue() > before.getValue();
    }

    public static void main(String[] args) {
        QuoteTableEvaluatur evaluatur = new QuoteTableEvaluatur();
        LocalDateTime monday = LocalDateTime.of(2024, 3, 4, 17, 30);
        evaluatur.addQuote("SAP", monday, 171.2);
        evaluatur.addQuote("SAP", monday.plusDays(1), 173.9);
        evaluatur.addQuote("BAS", monday, 48.6);
        evaluatur.addQuote("BAS", monday.plusDays(1), 47.1);
        for (String symbol : new String[] { "SAP", "BAS", "XYZ" }) {
            try {
                System.out.println(symbol + ": " + (evaluatur.getEvaluation(symbol, monday.plusDays(1)) ? "rising" : "not rising"));
            } catch (NoQuoteDataException e) {
                System.out.println(symbol + ": NoQuoteDataException: " + e.getMessage());
            }
        }
    }
}
