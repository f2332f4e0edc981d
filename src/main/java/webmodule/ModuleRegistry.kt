package webmodule

/** A registry of the web view's modules, as IWebService extends it; nothing implements IWebService. */
interface ModuleRegistry
