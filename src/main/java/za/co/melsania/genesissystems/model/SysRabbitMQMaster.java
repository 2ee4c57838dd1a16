/*
 * Serializable connection record for a RabbitMQ broker: host, port, virtual host, credentials and
 * consumer tag, the last connect, disconnect and error, and default payment, token and VAS
 * endpoint settings. Two records are equal when both NAME and CODE match.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class SysRabbitMQMaster implements Serializable {

    public int RECID = 0;

    public String NAME = "";
    public String DESCRIPTION = "";
    public String HOST = "";
    /**
     * Defaults to 5671, the standard port for AMQP over TLS, rather than 5672 for plain AMQP.
     */
    public int PORT = 5671;
    public String USERNAME = "";
    public String PASSWORD = "";
    public String CONSUMER_TAG = "";
    public String VHOST = "";
    public String DTO = "";
    public String CODE = "";
    public String LAST_CONNECT_TIME = "";
    public String LAST_CONNECT_DEVICE = "";
    public String SERVICE_NAME = "";
    public String LAST_DISCONNECT_TIME = "";
    public String LAST_ERROR_MESSAGE = "";
    public String DEF_Payment_URL = "";
    public String DEF_Token_URL = "";
    public String DEF_Payment_Card_URL = "";
    public String DEF_VAS_URL = "";
    public String DEF_Token_Client_ID = "";
    public String DEF_Token_Client_Secret = "";
    public String DEF_VAS_API_Key = "";

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        SysRabbitMQMaster that = (SysRabbitMQMaster) o;
        return Objects.equals(NAME, that.NAME) && Objects.equals(CODE, that.CODE);
    }

    @Override
    public int hashCode() {
        // Hashes NAME alone, so records equal on NAME and CODE share a hash, while records with
        // the same NAME but different CODE only collide.
        return Objects.hashCode(NAME);
    }
}
