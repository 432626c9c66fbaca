// Stands in for the integration server host (not product code): binds the In message of an operation bound before Dispatch.
package standin.host;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.handlers.AbstractHandler;

public class HostAxisMessageBinder extends AbstractHandler {
  public InvocationResponse invoke(MessageContext msgContext) {
    if (msgContext.getAxisMessage() == null && msgContext.getAxisOperation() != null)
      msgContext.setAxisMessage(msgContext.getAxisOperation().getMessage("In"));
    return InvocationResponse.CONTINUE;
  }
}
