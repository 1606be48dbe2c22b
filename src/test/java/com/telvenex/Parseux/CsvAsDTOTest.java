/*
 * Checks that CsvAsDTO maps header-less CSV rows, given as bytes or a line iterator, onto Person
 * objects. It also checks that rows with the wrong column count throw UncheckedIOException, and
 * that a second asDTOs call throws IllegalStateException.
 */
package com.telvenex.Parseux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import java.io.UncheckedIOException;
import java.util.List;
import org.junit.jupiter.api.Test;

class CsvAsDTOTest {
    /**
     * The order binds the first column to name and the second to city, since the rows carry no
     * header.
     */
    @JsonPropertyOrder({"name", "city"})
    public static class Person {
        public String name;
        public String city;

        @Override
        public String toString() {
            return name + "/" + city;
        }
    }

    @Test
    void readsLinesIntoDtos() {
        // The quoted field keeps its comma, so the city reads Paris, FR instead of splitting.
        var bytes = "Ann,Oslo\nBob,\"Paris, FR\"\n".getBytes();
        assertEquals("[Ann/Oslo, Bob/Paris, FR]", new CsvAsDTO<>(bytes, Person.class).asDTOs().toString());
        var lines = List.of("Cy,Rome").iterator();
        assertEquals("[Cy/Rome]", new CsvAsDTO<>(lines, Person.class).asDTOs().toString());
    }

    @Test
    void rejectsBadLinesAndSecondRead() {
        assertThrows(UncheckedIOException.class, () -> new CsvAsDTO<>("Ann".getBytes(), Person.class).asDTOs());
        // The trailing comma yields an empty third column that Person has no field for.
        assertThrows(UncheckedIOException.class, () -> new CsvAsDTO<>("Ann,Oslo,".getBytes(), Person.class).asDTOs());
        // Empty input still counts as the one allowed read.
        var csv = new CsvAsDTO<>(new byte[0], Person.class);
        assertEquals(List.of(), csv.asDTOs());
        assertThrows(IllegalStateException.class, csv::asDTOs);
    }
}
