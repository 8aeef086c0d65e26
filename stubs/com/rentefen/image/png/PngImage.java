/*
 * Stand-in for the PNG decoder library that this package came from, which can't be had: a small
 * replacement written from its callers that hands the decoding to javax.imageio.
 */
package com.rentefen.image.png;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * A PNG image read from a stream. startProduction decodes it and hands all its pixels, in the
 * default RGB colour model, to the consumer before it returns.
 */
public class PngImage
{
    private InputStream in;
    private Vector errors = new Vector();

    public PngImage(InputStream in)
    {
        this.in = in;
    }

    public void startProduction(ImageConsumer ic)
    {
        BufferedImage image = null;
        try {
            image = ImageIO.read(in);
            if (image == null)
                errors.addElement(new PngException("Not a readable PNG image"));
        } catch (IOException e) {
            errors.addElement(e);
        }
        if (image == null) {
            ic.imageComplete(ImageConsumer.IMAGEERROR);
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        ColorModel model = ColorModel.getRGBdefault();
        ic.setDimensions(width, height);
        ic.setColorModel(model);
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
            | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        ic.setPixels(0, 0, width, height, model, image.getRGB(0, 0, width, height, null, 0, width), 0, width);
        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    /** The image keeps no consumer once startProduction has returned, so there is none to remove. */
    public void removeConsumer(ImageConsumer ic)
    {
    }

    /** Returns the errors met while decoding. */
    public Enumeration getErrors()
    {
        return errors.elements();
    }
}
