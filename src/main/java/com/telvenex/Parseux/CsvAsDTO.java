/*
 * Turns CSV text into a list of objects of a given class, one object per input line. Each
 * constructor reduces its input (bytes, byte stream, reader or iterator) to a stream of lines. The
 * main constructor builds a Jackson CSV reader whose column schema comes from the class. asDTOs
 * then parses every line against that schema and closes the stream afterwards, so it can be called
 * only once per instance.
 */
package com.telvenex.Parseux;

import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class CsvAsDTO<T> {
    private final Stream<String> lines;
    private final Class<T> dtoClass;
    private final ObjectReader reader;

    public CsvAsDTO(
            Stream<String> lines,
            Class<T> dtoClass
    ) {
        this.lines = lines;
        this.dtoClass = dtoClass;
        // Lines with fewer columns than the schema fail instead of leaving fields unset, and a
        // trailing comma is not ignored.
        this.reader = new CsvMapper()
                .readerWithSchemaFor(this.dtoClass)
                .with(CsvParser.Feature.FAIL_ON_MISSING_COLUMNS)
                .without(CsvParser.Feature.ALLOW_TRAILING_COMMA);
    }

    public CsvAsDTO(
            Iterator<String> iterator,
            Class<T> dtoClass
    ) {
        // A sequential, ordered stream keeps the objects in the iterator's order.
        this(
                StreamSupport.stream(
                        Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED),
                        false
                ),
                dtoClass
        );
    }

    public CsvAsDTO(
            BufferedReader bufferedReader,
            Class<T> dtoClass
    ) {
        this(
                bufferedReader.lines(),
                dtoClass
        );
    }

    public CsvAsDTO(
            InputStreamReader inputStreamReader,
            Class<T> dtoClass
    ) {
        this(
                new BufferedReader(inputStreamReader),
                dtoClass
        );
    }


    public CsvAsDTO(
            ByteArrayInputStream byteArrayInputStream,
            Class<T> dtoClass
    ) {
        // No charset is given, so bytes are decoded with the platform default.
        this(
                new InputStreamReader(byteArrayInputStream),
                dtoClass
        );
    }

    public CsvAsDTO(
            byte[] bytes,
            Class<T> dtoClass
    ) {
        this(
                new ByteArrayInputStream(bytes),
                dtoClass
        );
    }

    public final List<T> asDTOs() {
        try (
                var stream = this.lines
        ) {
            // Each line is parsed as its own CSV document. A header line is therefore read as
            // data, and a quoted value spanning lines is split.
            return stream.map(this::toDTO).collect(Collectors.toList());
        }
    }

    private T toDTO(String csvStr) {
        try {
            return this.reader.readValue(csvStr);
        } catch (IOException ex) {
            // The checked exception is wrapped because it cannot leave the map lambda. The first
            // bad line aborts the whole list.
            throw new UncheckedIOException(ex);
        }
    }
}
