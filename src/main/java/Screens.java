import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The screens around the duel: screen 3 is the menu, headed by the player's name, stance and
 * coins, from which a duel starts in mode 6 (tournament), 7 (challenge) or 10 (practice).
 */
public class Screens implements CommandListener 
{
    private static final int[] MODES = new int[]{ 6, 7, 10 };
    // texts 160 to 162 name the modes, 163 follows the coins
    private static final int MENU_TEXT = 160;
    
    private GameCanvas game;
    private Display display;
    
    public Screens(GameCanvas game, Display display) 
    {
        this.game = game;
        this.display = display;
    }
    
    public void open(int screen) 
    {
        // Opening a screen from a duel leaves that duel.
        if (game.inDuel()) 
            game.getDuel().returnToMenu();
        game.setMode(screen);
        Fighter player = game.getLeague().getPlayer();
        Strings strings = game.getResources().getStrings();
        String title = player.getName() + " - " + player.getStanceLabel() + " - " + player.getCoins() + " "
            + strings.get(MENU_TEXT + 3);
        List menu = new List(title, List.IMPLICIT);
        for (int index = 0; index < MODES.length; index++) 
            menu.append(strings.get(MENU_TEXT + index), null);
        menu.setCommandListener(this);
        display.setCurrent(menu);
    }
    
    public void commandAction(Command command, Displayable menu) 
    {
        game.setMode(MODES[((List) menu).getSelectedIndex()]);
        game.getDuel().setup();
        display.setCurrent(game);
    }
}
