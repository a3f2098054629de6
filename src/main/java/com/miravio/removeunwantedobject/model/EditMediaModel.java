/*
 * Bundles what one edit needs as a Serializable object: the source media, its type code, the
 * output path and Uri, the objects to remove and a chosen resolution. A private scale factor
 * starts at 1.0. Only reScaleMedia lowers it, and toString reports it with the other fields.
 */
package com.miravio.removeunwantedobject.model;

import android.net.Uri;

import androidx.annotation.Keep;

import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class EditMediaModel implements Serializable {
    private static final long serialVersionUID = -2153651049568186506L;
    public VisualMediaModel EditingMedia;
    public int MediaType;
    public String OutputPath;
    /**
     * Because this field is transient, it is null after deserialization, and only
     * OutputURIStringRepresentation survives.
     */
    public transient Uri OutputURI;//dont serialize
    public String OutputURIStringRepresentation;
    public ArrayList<RemoveObjectsModel> RemoveObjectModels;
    public SerializablePoint UserSelectedResolution;
    private float scaleFactor = 1.0f;
    /**
     * Each call lowers the factor by 0.25, giving 0.75, 0.5, 0.25 and then 0, which is clamped to
     * 0.15. Every later call computes -0.1 and clamps it to 0.15 again.
     */
    public float reScaleMedia(){
        scaleFactor -= 0.25f;
        if (scaleFactor <= 0){
            scaleFactor = 0.15f;
        }
        return scaleFactor ;
    }

    @Override
    public String toString() {
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("EditingMedia:\n");
            sb.append(EditingMedia.toString());
            sb.append(" MediaType:").append(MediaTypeNames.nameOf(MediaType));
            sb.append(" ScaleFactor:").append(scaleFactor);
            if (UserSelectedResolution != null){
                sb.append(" UserSelectedResolution:").append(UserSelectedResolution);
            }
            if (OutputPath != null){
                sb.append(" OutputPath:").append(OutputPath);
            }
            return sb.toString();
        }catch (Exception ex){

        }
        // Reached when building the text throws, for example when EditingMedia is null.
        return super.toString();
    }
}
