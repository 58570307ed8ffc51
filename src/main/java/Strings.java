/*
 * Reads the whole resource into memory and decodes it as UTF-8. It then splits the text at
 * newlines and stores each line's text under its integer id. A later line with the same id
 * replaces an earlier one.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The game's texts by id, read from a UTF-8 file of lines "id=text".
 */
public class Strings 
{
    private Hashtable texts = new Hashtable();
    
    public Strings(String path) 
    {
        String content;
        try 
        {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int value = in.read(); value != -1; value = in.read()) 
                out.write(value);
            in.close();
            content = new String(out.toByteArray(), "UTF-8");
        } 
        catch (IOException e) 
        {
            throw new RuntimeException(path + ": " + e);
        }
        int start = 0;
        while (start < content.length()) 
        {
            int end = content.indexOf('\n', start);
            if (end < 0) 
                end = content.length();
            // trim also strips the carriage return that CRLF line ends leave behind.
            String line = content.substring(start, end).trim();
            int equals = line.indexOf('=');
            // Lines with no '=', or that start with it, are skipped; a non-numeric id throws
            // NumberFormatException.
            if (equals > 0) 
                texts.put(new Integer(Integer.parseInt(line.substring(0, equals))), line.substring(equals + 1));
            start = end + 1;
        }
    }
    
    public String get(int id) 
    {
        // Returns null for an id the file lacks.
        return (String) texts.get(new Integer(id));
    }
}
