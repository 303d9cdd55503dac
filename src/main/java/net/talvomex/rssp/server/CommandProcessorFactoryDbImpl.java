/*
 * Builds the CommandProcessor for a command by reflection. ReflectionFactory is given the suffix
 * ProcessorDbImpl and this class's package.
 */
package net.talvomex.rssp.server;

import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.utils.ReflectionFactory;
import net.talvomex.rssp.utils.ReflectionFactoryException;

public class CommandProcessorFactoryDbImpl extends ReflectionFactory {

  private static final String PROC_CLASS_SUFFIX = "ProcessorDbImpl";


  public CommandProcessorFactoryDbImpl() {
    super(PROC_CLASS_SUFFIX);
    this.outputClassPackage = this.getClass().getPackage().getName();
  }

  public CommandProcessor getProcessorFor(AbstractCommand command)
      throws ReflectionFactoryException {
    return (CommandProcessor)super.getOutputObjectFor(command);
  }

  /**
   * The single constructor argument is the command itself, typed by its runtime class rather than
   * AbstractCommand.
   */
  protected void getConstructorArgs(Object inputObj) {
    ctorArgTypes = new Class[1];
    ctorArgTypes[0] = inputObj.getClass();

    ctorArgs = new Object[1];
    ctorArgs[0] = inputObj;
  }
}
