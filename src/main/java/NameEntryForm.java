/*
 * Form that records a name for a finished score. The constructor adds a text field limited to the
 * table's name length, OK and cancel commands, registers itself as listener, and makes itself
 * current. OK inserts the name and score into the table, saves it and returns to the previous
 * screen. Cancel returns without saving. Both set done, which callers poll through isDone.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm extends Form
    implements CommandListener
{

    public NameEntryForm(RecordTable table, int score, Display display, Displayable previous)
    {
        super("\u8BB0\u5F55\u540D\u5B57", null);
        this.score = 0;
        nameField = null;
        okCommand = new Command("\u786E\u5B9A", Command.OK, 1);
        cancelCommand = new Command("\u53D6\u6D88", Command.CANCEL, 0);
        done = false;
        recordTable = table;
        this.display = display;
        this.previous = previous;
        this.score = score;
        // The field's maximum size comes from the table, so entry length matches nameLength.
        nameField = new TextField("\u8BF7\u586B\u5199\u59D3\u540D: ", "", recordTable.getNameLength(), TextField.ANY);
        append(nameField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        display.setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == cancelCommand)
        {
            done = true;
            display.setCurrent(previous);
        } else
        if(command == okCommand)
        {
            // addEntry only changes memory; save then rewrites every record in the store.
            recordTable.addEntry(nameField.getString(), score);
            recordTable.save();
            done = true;
            display.setCurrent(previous);
        }
    }

    public final boolean isDone()
    {
        return done;
    }

    RecordTable recordTable;
    Display display;
    Displayable previous;
    int score;
    TextField nameField;
    Command okCommand;
    Command cancelCommand;
    boolean done;
}
