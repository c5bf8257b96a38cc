package alrano;

import java.util.ArrayList;

/**
 * A list of values, as a process hands it to a connector.
 */
public class TWList extends ArrayList<Object>
{
}
