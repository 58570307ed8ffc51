/**
 * What the game loads once and shares: the texts of /strings.txt.
 */
public class Resources 
{
    private Strings strings = new Strings("/strings.txt");
    
    public Strings getStrings() 
    {
        return strings;
    }
}
