/*
 * Represents a loaded interface type for the loader, built on the shared Type state. checkcast
 * accepts the same type, a class whose name equals the loader's langObjectName(), or an interface
 * that implements_ reports as implemented. getDepth caches its result, and recursiveLookForMethod
 * searches direct super-interfaces before falling back to Type's search.
 */
package ist.s3.load;

import ist.s3.kf.Feature;
import ist.s3.kf.Module;

/**
 * Representation of Java interface.
 */
public
class Interface extends Type {

  /**
   * Builds the interface type.
   */
public Interface(Classfile cf, int name, Class superclass, Loader loader) {
  super(cf, name, superclass, loader);
}

public boolean checkcast(Type target) {
  if (this == target) {
    return true;
  }
  if (target.isClass()) {
    return target.name == this.loader.langObjectName();
  }
  if (target.isInterface()) {
    return this.implements_((Interface) target);
  }
  return false;
}

private int depth = DEPTH_NOTSET; private static final int DEPTH_NOTSET = -1;
public int getDepth() {
  // Depth is one more than the deepest super-interface, so super depths 0 and 2 give 3. An empty
  // array gives 0, while a null array leaves it at DEPTH_NOTSET.
  if (depth == DEPTH_NOTSET && interfaces != null) {
    int max = -1;
    for(int i = 0; i < interfaces.length; i++) {
      Interface superInterface = interfaces[i];
      int superDepth = superInterface.getDepth(); if (superDepth > max) max = superDepth;
    }
    depth = max + 1;
  }
  return depth;
}

public boolean isAbstract() {
  return true;
}

public boolean isInterface() {
  return true;
}

public boolean isSharedInterfaceOf(Module module) {
  if (module instanceof Feature) {
    return ((Feature)module).sharedInterfaces.contains(name);
  }
  return false;
}

public boolean isDataArray() {
  return false;
}

public int name() { return this.name; }

public MethodInfo recursiveLookForMethod(int name, int descriptor, boolean onlyPublic) {
  MethodInfo m = null;
  if (interfaces != null) {
    for(int i = 0, length = interfaces.length; i < length; i++) {
      // Each direct super-interface is asked in order, and the first match wins.
      m = interfaces[i].lookForMethod(name, descriptor, onlyPublic);
      if (m != null) return m;
    }
  }
  return super.recursiveLookForMethod(name, descriptor, onlyPublic);
}

@Override
public byte getJdwpTypeTag() {
  return JDWP_TYPE_TAG_INTERFACE;
}

static final byte JDWP_TYPE_TAG_INTERFACE = (byte) 2;
}
