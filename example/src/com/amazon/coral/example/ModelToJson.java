package com.amazon.coral.example;

import com.amazon.coral.model.DefaultModelIndexFactory;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.json.JsonModelGenerator;

import java.io.File;
import java.io.IOException;

/**
 * Reads the XML definition files named on the command line, validates and defaults their models,
 * and prints the resulting index as JSON.
 */
public final class ModelToJson {

    private ModelToJson() {
    }

    public static void main(final String[] args) throws IOException {
        final File[] files = new File[args.length];
        for (int i = 0; i < args.length; i++) {
            files[i] = new File(args[i]);
        }
        final ModelIndex index = new DefaultModelIndexFactory(files).newModelIndex();
        final StringBuilder json = new StringBuilder();
        index.accept(new JsonModelGenerator(json));
        System.out.println(json);
    }
}
