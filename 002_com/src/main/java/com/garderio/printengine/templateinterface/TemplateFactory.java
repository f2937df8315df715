/*
 * Builds Template objects from a caller's stream, a file path or a named Android resource, each by
 * handing construction to TemplateImpl.
 */
package com.garderio.printengine.templateinterface;

import android.content.Context;

import com.garderio.api.templates.Template;
import com.garderio.printengine.exceptions.TemplateNotLoadedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static entry points; each overload throws TemplateNotLoadedException when loading or validation
 * fails.
 */
public class TemplateFactory
{
    public static Template getTemplate(InputStream inputStream, Context context)
    {
        // The caller's stream is not closed here.
        return new TemplateImpl(inputStream, context);
    }

    public static Template getTemplate(String filePath, Context context)
    {
        // The file is closed as soon as the constructor returns, so the template must be fully
        // read inside it; an IO failure adds its message to the exception text.
        try (InputStream inputStream = new FileInputStream(filePath)) {
            return new TemplateImpl(inputStream, context);
        } catch (IOException e) {
            throw new TemplateNotLoadedException("Could not open the template file " + e.getMessage());
        }
    }

    public static Template getTemplate(String filePath, String resType, Context context)
    {
        return new TemplateImpl(filePath, resType, context);
    }
}
