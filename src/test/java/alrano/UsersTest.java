/*
 * Checks Users lookups by user name or by id, and the resolution of mixed lists of names, ids and
 * literal addresses into e-mail addresses.
 */
package alrano;

import static org.junit.Assert.assertEquals;

import com.lombardisoftware.core.AlraNoException;

import org.junit.Test;

public class UsersTest
{
    private final Users users = new Users();

    @Test
    public void getUserByNameOrId() throws Exception
    {
        TWObject user = users.getUser("asmith");
        assertEquals("2", user.get("id"));
        assertEquals("Ann Smith", user.get("fullName"));
        assertEquals("ann.smith@example.com", user.get("emailAddress"));
        // Looking up id 2 must give a TWObject equal to the one found by name.
        assertEquals(user, users.getUser("2"));
    }

    @Test(expected = AlraNoException.class)
    public void anUnknownUserIsRefused() throws Exception
    {
        // A single unknown entry fails the whole list rather than being skipped.
        users.resolveAddresses("asmith, nobody");
    }

    @Test
    public void resolveAddressesMapsNamesAndIdsLeavingTheSenderOut() throws Exception
    {
        assertEquals("ann.smith@example.com,bob.jones@example.com,x@example.org",
            users.resolveAddresses("asmith; 3,, x@example.org"));
        // The second argument, id 2, is asmith's id, so asmith is left out of the result.
        assertEquals("bob.jones@example.com", users.resolveAddresses("asmith;bjones", "2"));
    }
}
