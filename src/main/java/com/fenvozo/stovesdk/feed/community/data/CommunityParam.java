/*
 * Has no setters or constructor, so its fields are filled only by reading JSON into it. Keys
 * missing from the input leave the matching getter returning null, lists included, so callers
 * check for null before iterating media or the tag lists. Extension holds the read and write tag
 * lists, and each Media entry describes one file to upload.
 */
package com.fenvozo.stovesdk.feed.community.data;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The community launch parameters: board_key, extension {read, write} (tags), and media
 * [{type, path, meta_content}] to upload.
 */
public class CommunityParam {

    private String board_key;
    private Extension extension;
    private ArrayList<Media> media;

    public String getBoardKey() {
        return board_key;
    }

    public Extension getExtension() {
        return extension;
    }

    public ArrayList<Media> getMedia() {
        return media;
    }

    public static class Extension {
        private ArrayList<String> read;
        private ArrayList<String> write;

        public ArrayList<String> getRead() {
            return read;
        }

        public ArrayList<String> getWrite() {
            return write;
        }
    }

    public static class Media {
        /** "IMAGE" or "VIDEO" */
        private String type;
        private String path;
        /**
         * Kept as a raw Gson JsonObject; nothing here checks its contents.
         */
        private JsonObject meta_content;

        public String getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        public JsonObject getMetaContent() {
            return meta_content;
        }
    }
}
