// Stand-in for the host process server's user registry; the host itself is not rebuilt.
// The users come from stubs/src/main/resources/users.txt: one user a line, id,name,full name,e-mail address.
package com.lombardisoftware.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class UserRegistry
{
    /** The user whose name or id this is, as {id, name, full name, e-mail address}; null when none is. */
    public static String[] findUser(String usernameOrUserId)
    {
        try (BufferedReader users = new BufferedReader(new InputStreamReader(
            UserRegistry.class.getResourceAsStream("/users.txt"), StandardCharsets.UTF_8)))
        {
            for (String line = users.readLine(); line != null; line = users.readLine())
            {
                String[] user = line.split(",");
                if (user.length == 4 && (user[0].equals(usernameOrUserId) || user[1].equals(usernameOrUserId)))
                    return user;
            }
            return null;
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
