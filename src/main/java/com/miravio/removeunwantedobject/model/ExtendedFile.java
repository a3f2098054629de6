/*
 * Wraps a File path and derives its name, extension and parent directory by slicing the path
 * string at the last '/' and the last '.'. It also adds or strips a fixed prefix on file names.
 * addFileNamePrefix and changeFileExtension replace the wrapped File, so later getters see the new
 * name, while getAbsolutePathWithPrefix only returns a new File. getUniqueFileName strips the
 * prefix and raises a trailing number until no file of that name exists in the given directory.
 */
package com.miravio.removeunwantedobject.model;

import androidx.annotation.Keep;

import java.io.File;

@Keep
public class ExtendedFile {

    private final String filePrefix = "com.miravio.removeunwantedobject_";
    private File extended_file;

    public ExtendedFile(String absolutePath){
        //com.miravio.removeunwantedobject_name.jpg -> file name
        //com.miravio.removeunwantedobject -> package directory
        extended_file = new File(absolutePath);
    }

    /**
     * Returns the trailing run of digits as a number, reading at most 9 digits so the value fits
     * an int: "a1234567890" gives 234567890 and "img_007" gives 7. A text not ending in a digit
     * gives Integer.MIN_VALUE, and an empty text gives 0.
     */
    private Integer lastBigInteger(String text) {
        int i = text.length();
        if (i > 0) {
            if (!Character.isDigit(text.charAt(i - 1)))
                return Integer.MIN_VALUE;
            for (;i>0 && Character.isDigit(text.charAt(i - 1));i--)
                if (!((text.substring(i)).length()<9))
                    break;
            return Integer.valueOf(text.substring(i));
        }
        return 0;
    }

    /**
     * Unlike the public getFileExtension, this overload searches the string it is given rather
     * than the wrapped file's name.
     */
    private String getFileExtension(String absoluteFilePath) {
        int i = absoluteFilePath.lastIndexOf(".");
        if (i == -1) {
            return "";
        }
        return absoluteFilePath.substring(++i);
    }
    public void addFileNamePrefix(){
        // The check covers the whole absolute path, so a name already carrying the prefix leaves
        // the File unchanged; otherwise "a.jpg" becomes the prefix plus "a.jpg" in the same
        // directory.
        if(!extended_file.getAbsolutePath().contains(this.filePrefix)) {
            extended_file = new File(this.getParentDirectoryAbsolutePath(),
                    this.filePrefix + this.getFilenameWithoutExtension() + "." + this.getFileExtension());
        }
    }
    public void changeFileExtension(String extension){
        //this will only change the extension of an existence, this does not perform actual file to file conversion
        extended_file = new File(this.getParentDirectoryAbsolutePath(),
                this.getFilenameWithoutExtension() + "." + extension);
    }
    public boolean exists(){
        return extended_file.exists();
    }
    /**
     * Leaves the wrapped File unchanged, whether or not the name already has the prefix.
     */
    public File getAbsolutePathWithPrefix(){
        //always create file object using this class
        if(this.getFileName().contains(this.filePrefix)){
            return new File(this.getParentDirectoryAbsolutePath(),this.getFileName());
        }
        else {
            return new File(this.getParentDirectoryAbsolutePath(),
                    this.filePrefix + this.getFileName());
        }
    }
    public File getFile(){
        return this.extended_file;
    }
    public String getFileExtension() {
        int i = extended_file.getName().lastIndexOf(".");
        if (i == -1) {
            return "";
        }
        return extended_file.getName().substring(++i);
    }
    public String getFileName() {
        return extended_file.getAbsolutePath().substring(extended_file.getAbsolutePath().lastIndexOf("/") + 1);
    }
    public String getFilenameWithoutExtension() {
        String name = this.getFileName();
        int i = name.lastIndexOf(".");
        if (i == -1) {
            return name;
        }
        return name.substring(0,i);
    }
    public String getFilenameWithoutExtensionAndSuffix() {
        String name = this.getFileName();
        int i = name.lastIndexOf(".");
        if (i == -1) {
            return name.replace(this.filePrefix, "");
        }
        return name.substring(0,i).replace(this.filePrefix, "");
    }
    public String getParentDirectory(){
        return this.getParentDirectoryAbsolutePath().substring(this.getParentDirectoryAbsolutePath().lastIndexOf("/") + 1);
    }
    public String getParentDirectoryAbsolutePath() {
        // For a file directly under the root, such as "/a.jpg", this gives an empty string.
        return extended_file.getAbsolutePath().substring(0, extended_file.getAbsolutePath().lastIndexOf("/"));
    }
    /**
     * For "img_007.jpg" the candidates are the prefix plus "img_008.jpg", then "img_009.jpg", and
     * so on. For "photo.jpg" they are the prefix plus "photo.jpg", then "photo2.jpg", then
     * "photo3.jpg". The loop ends only when a candidate does not exist.
     */
    public String getUniqueFileName(String context_path) {

        String ext = getFileExtension(getFileName().replace(filePrefix, ""));
        String baseName = ext.length()>0?getFilenameWithoutExtension().replace(filePrefix, ""):getFileName().replace(filePrefix, "");
        int number = lastBigInteger(baseName);
        
        while (true) {
            if (number != Integer.MIN_VALUE) {
                int length = String.valueOf(number).length();
                // Only the digits of number are replaced, so leading zeros survive: "img_007"
                // becomes "img_008".
                baseName = (baseName.endsWith(String.valueOf(number)) ? baseName.substring(0, baseName.length() - length) : baseName) + (number + 1);
            } else {
                // A name without trailing digits is tried unchanged first, and resetting number to
                // 0 makes the next pass append 2.
                number = 0;
                baseName = baseName.substring(0, baseName.length());
            }
            // Keeps number equal to the digits just appended, so the next pass's endsWith check
            // strips exactly those digits.
            number++;
            String fileName = ext.length()>0?filePrefix + baseName + "." + ext:filePrefix + baseName;// e.g. name_1 -> name_2 -> name_3
            String absolute_filepath = new File(context_path, fileName).getAbsolutePath();

            if (!new File(absolute_filepath).exists()) {
                return absolute_filepath;
            }
        }
    }

    @Override
    public String toString() {
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("FileName->").append(this.getFileName());
            sb.append(" Extension->").append(this.getFileExtension());
            sb.append(" getParentDirectoryAbsolutePath->").append(this.getParentDirectoryAbsolutePath());
            return sb.toString();
        }catch (Exception ex){

        }
        return super.toString();
    }
}
