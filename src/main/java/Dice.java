/*
 * Shares one random generator for game rolls, giving ranges and reading bytes as unsigned values.
 */
import java.util.Random;

public class Dice 
{
    private static Random random = new Random();
    
    // 0 to n - 1
    public static int nextInt(int n) 
    {
        return random.nextInt(n);
    }
    
    // low to high, both included
    public static int between(int low, int high) 
    {
        // Example: between(12, 15) adds 0 to 3 to 12.
        return low + random.nextInt(high - low + 1);
    }
    
    public static int toUnsigned(byte value) 
    {
        // Masking maps -1 to 255.
        return value & 0xFF;
    }
}
