// Stand-in for ENOVIA: the session context. Each new Context opens a fresh, empty in-memory
// Server; it holds the user (with a push/pop stack), password, role, vault, application, custom
// data, the MQL environment, the transaction (abort undoes the server's changes since start) and
// the MQL messages (error/notice/warning).
package matrix.db;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class Context {
    private final Server server = new Server();
    private final Map<String, String> customData = new HashMap<>();
    private final Map<String, String> env = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Deque<String> users = new ArrayDeque<>();
    private String user = "creator";
    private String password = "";
    private String role = "";
    private String vault = "eService Production";
    private String application;
    private boolean transaction;

    /** The session language holder. */
    public static class Session {
        public String getLanguage() {
            return "en";
        }
    }

    /**
     * The host is ignored and nothing is connected; ENOVIA's Context connects to the server at
     * that host.
     */
    public Context(String host) {
    }

    public Server getServer() {
        return server;
    }

    public Map<String, String> getEnv() {
        return env;
    }

    /** The MQL messages in order, each "Error: ...", "Notice: ..." or "Warning: ...". */
    public List<String> getMessages() {
        return messages;
    }

    public Session getSession() {
        return new Session();
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void pushUser(String newUser) {
        users.push(user);
        user = newUser;
    }

    public void popUser() {
        if (!users.isEmpty()) user = users.pop();
    }

    public String getPassword() {
        return password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getVault() {
        return vault;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void resetContext(String user, String password, String vault) throws MatrixException {
        this.user = user;
        this.password = password;
        this.vault = vault;
    }

    public void resetContext(String user, String password, String vault, String application) throws MatrixException {
        resetContext(user, password, vault);
        this.application = application;
    }

    public String getCustomData(String key) {
        return customData.get(key);
    }

    public void setCustomData(String key, String value) {
        customData.put(key, value);
    }

    public void removeFromCustomData(String key) {
        customData.remove(key);
    }

    /** Starts the transaction: abort will put the server back as it is now. */
    public void start(boolean update) throws MatrixException {
        if (!transaction) server.save();
        transaction = true;
    }

    public void commit() throws MatrixException {
        transaction = false;
    }

    public void abort() throws MatrixException {
        if (transaction) server.restore();
        transaction = false;
    }

    public boolean isTransactionActive() {
        return transaction;
    }
}
