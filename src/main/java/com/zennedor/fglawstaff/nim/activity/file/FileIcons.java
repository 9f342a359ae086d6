/*
 * Maps a file name to the drawable for its small icon by the name's lowercased extension, with a
 * fallback icon for any extension not listed.
 */
package com.zennedor.fglawstaff.nim.activity.file;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.utils.FileUtils;

import java.util.Locale;

/**
 * Picks the small icon shown beside a file, by the file name's extension.
 */
public class FileIcons {

    public static int smallIcon(String fileName) {
        // Lowercasing with Locale.ROOT makes "Report.PDF" match "pdf" and keeps locale rules such
        // as the Turkish dotless i out of the match; the switch compares strings exactly, so
        // otherwise "PDF" would fall to the default.
        String extension = FileUtils.getExtension(fileName).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "pdf":
                return R.drawable.file_ic_pdf;
            case "doc":
            case "docx":
            case "wps":
                return R.drawable.file_ic_word;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.file_ic_excel;
            case "ppt":
            case "pptx":
                return R.drawable.file_ic_ppt;
            case "txt":
                return R.drawable.file_ic_txt;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.file_ic_image;
            case "mp3":
            case "wav":
            case "aac":
            case "amr":
            case "m4a":
                return R.drawable.file_ic_audio;
            case "mp4":
            case "avi":
            case "mov":
            case "3gp":
            case "mkv":
                return R.drawable.file_ic_video;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.file_ic_zip;
            // Any extension not listed above, e.g. "md" or "epub", gets the unknown icon.
            default:
                return R.drawable.file_ic_unknown;
        }
    }
}
