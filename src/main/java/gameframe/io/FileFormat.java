package gameframe.io;

/**
 * Used to represent the file formats supported by a given loader.
 */
public interface FileFormat {

    /**
     * Returns the descriptive name of the file format.
     *
     *@return		file format description
     */
    public String getDescription();

    /**
     * Returns the name of the file format such as "OpenGL Texture".
     *
     *@return		file format name
     */
    public String getName();

    /**
     * Returns a string array containing the list of file extensions (filename
     * extensions) supported.
     *
     *@return		file format extensions
     */
    public String[] getFileExtensions();
}
