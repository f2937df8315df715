package com.garderio.printengine.templateinterface;

import android.content.Context;

import com.garderio.api.templates.Template;

import java.io.InputStream;

/**
 * Static entry points; both overloads throw TemplateNotLoadedException when loading or validation
 * fails.
 */
public class TemplateFactory
{
    public static Template getTemplate(InputStream inputStream, Context context)
    {
        return new TemplateImpl(inputStream, context);
    }

    public static Template getTemplate(String filePath, String resType, Context context)
    {
        return new TemplateImpl(filePath, resType, context);
    }
}
