// Stand-in for the IDE's file type of a language.
package com.intellij.openapi.fileTypes;

public abstract class LanguageFileType implements FileType {
}
