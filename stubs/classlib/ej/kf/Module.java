// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ej.kf;

import com.is2t.kf.ModuleData;

public abstract class Module {
	String name; // at offset 72
	String version; // 76

	Module(ModuleData data) {
		name = new String(data.name);
		version = new String(data.version);
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
