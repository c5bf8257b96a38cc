package alrano;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.core.AlraNoException;
import com.lombardisoftware.core.UserRegistry;
import com.lombardisoftware.logger.WLELoggerConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks users up in the host's user registry and resolves user names and ids to e-mail addresses.
 */
public class Users
{
    private final static Logger logger = Logger.getLogger(Users.class.getName(), "WLEPIIMessages");
    private static final String CLASS_NAME = Users.class.getName();
    static { LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER); }

    /** The user of that name or id, with id, name, fullName and emailAddress. */
    public TWObject getUser(String usernameOrUserId) throws AlraNoException
    {
        String[] found = UserRegistry.findUser(usernameOrUserId);
        if (found == null)
            throw new AlraNoException("Users.unknown_user", new Object[] { usernameOrUserId });
        TWObject user = new TWObject("User");
        user.put("id", found[0]);
        user.put("name", found[1]);
        user.put("fullName", found[2]);
        user.put("emailAddress", found[3]);
        return user;
    }

    public String resolveAddresses(String addresses) throws AlraNoException
    {
        return resolve(addresses, null);
    }

    /** Resolved for the given user as sender, whose own address is left out. */
    public String resolveAddresses(String addresses, String usernameOrUserId) throws AlraNoException
    {
        return resolve(addresses, (String) getUser(usernameOrUserId).get("emailAddress"));
    }

    /**
     * Entries are split at commas and semicolons; one holding '@' is an address, any other a
     * user's name or id.
     */
    private String resolve(String addresses, String senderAddress) throws AlraNoException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.logp(Level.FINE, CLASS_NAME, "resolveAddresses", "Resolving: " + addresses);
        }
        List<String> resolved = new ArrayList<String>();
        for (String entry : addresses.split("[,;]"))
        {
            entry = entry.trim();
            if (entry.length() == 0)
                continue;
            String address = entry.indexOf('@') >= 0 ? entry : (String) getUser(entry).get("emailAddress");
            if (!address.equals(senderAddress))
                resolved.add(address);
        }
        return String.join(",", resolved);
    }
}
