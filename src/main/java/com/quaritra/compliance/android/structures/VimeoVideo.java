package com.quaritra.compliance.android.structures;

import java.io.Serializable;

/**
 * A Vimeo video as described by its oEmbed response; cached on disk by serialization.
 */
public class VimeoVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoId;
    public String title;
    public String description;
    public String html;
    public String thumbnailUrl;
    public int width;
    public int height;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int duration;
}
