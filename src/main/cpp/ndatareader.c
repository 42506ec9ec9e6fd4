/*
 * JNI side of tornetor.io.ndatareader.NDataReader and NDataRow.
 *
 * The text is read as lines (CRLF or LF). "[Name]" opens a section, "key = value" is key data,
 * blank lines and lines starting with "//", ";" or "#" are not data, and every other line is a
 * data line whose elements are separated by tabs. Lines before the first section form an
 * unnamed section, which is current after loading.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

typedef struct {
	char **cols;
	int count;
} Row;

typedef struct {
	char *name;
	int first; /* index of the section's first line */
	int end;   /* index past its last line */
} Section;

typedef struct {
	char **lines;
	int *kinds; /* what each line is, found once on loading */
	int lineCount;
	Section *sections;
	int sectionCount;
	int cur;  /* current section, -1 when none */
	int line; /* current line, first - 1 before the section's first line */
	Row row;
} Reader;

static void free_row(Row *row) {
	for (int i = 0; i < row->count; i++) free(row->cols[i]);
	free(row->cols);
	row->cols = NULL;
	row->count = 0;
}

static void clear(Reader *r) {
	for (int i = 0; i < r->lineCount; i++) free(r->lines[i]);
	for (int i = 0; i < r->sectionCount; i++) free(r->sections[i].name);
	free(r->lines);
	free(r->kinds);
	free(r->sections);
	free_row(&r->row);
	r->lines = NULL;
	r->kinds = NULL;
	r->sections = NULL;
	r->lineCount = r->sectionCount = 0;
	r->cur = -1;
	r->line = -1;
}

/* Copy of s[0..len) without the spaces and tabs around it. */
static char *trimmed(const char *s, size_t len) {
	while (len > 0 && isspace((unsigned char) *s)) { s++; len--; }
	while (len > 0 && isspace((unsigned char) s[len - 1])) len--;
	char *out = malloc(len + 1);
	memcpy(out, s, len);
	out[len] = '\0';
	return out;
}

enum { NOT_DATA, SECTION_LINE, KEY_LINE, DATA_LINE };

/* The '=' of a key line: the first '=', with no tab before it. */
static const char *key_separator(const char *line) {
	const char *eq = strchr(line, '=');
	return eq == NULL || memchr(line, '\t', eq - line) != NULL ? NULL : eq;
}

/* Blank and comment lines are not data, "[Name]" opens a section, "key = value" is key data. */
static int kind_of(const char *line) {
	char *t = trimmed(line, strlen(line));
	size_t len = strlen(t);
	int kind = DATA_LINE;
	if (len == 0 || t[0] == ';' || t[0] == '#' || strncmp(t, "//", 2) == 0) {
		kind = NOT_DATA;
	} else if (len >= 2 && t[0] == '[' && t[len - 1] == ']') {
		kind = SECTION_LINE;
	} else if (key_separator(line) != NULL) {
		kind = KEY_LINE;
	}
	free(t);
	return kind;
}

static void add_section(Reader *r, char *name, int first) {
	r->sections = realloc(r->sections, sizeof(Section) * (r->sectionCount + 1));
	r->sections[r->sectionCount].name = name;
	r->sections[r->sectionCount].first = first;
	r->sectionCount++;
}

static void load(Reader *r, const char *text, size_t len) {
	clear(r);
	if (len >= 3 && memcmp(text, "\xEF\xBB\xBF", 3) == 0) { text += 3; len -= 3; }
	add_section(r, strdup(""), 0);
	for (size_t start = 0; start < len;) {
		size_t stop = start;
		while (stop < len && text[stop] != '\n') stop++;
		size_t n = stop - start;
		if (n > 0 && text[start + n - 1] == '\r') n--;
		char *line = strndup(text + start, n);
		int kind = kind_of(line);
		if (kind == SECTION_LINE) {
			char *header = trimmed(line, n);
			r->sections[r->sectionCount - 1].end = r->lineCount;
			add_section(r, trimmed(header + 1, strlen(header) - 2), r->lineCount + 1);
			free(header);
		}
		r->lines = realloc(r->lines, sizeof(char *) * (r->lineCount + 1));
		r->kinds = realloc(r->kinds, sizeof(int) * (r->lineCount + 1));
		r->lines[r->lineCount] = line;
		r->kinds[r->lineCount++] = kind;
		start = stop + 1;
	}
	r->sections[r->sectionCount - 1].end = r->lineCount;
	r->cur = 0;
	r->line = -1;
}

static Reader *reader(jlong ptr) {
	return (Reader *) (intptr_t) ptr;
}

/* UTF-8 bytes of a Java string, through String.getBytes("UTF-8"); *len gets their count. */
static char *utf8_of(JNIEnv *env, jstring s, size_t *len) {
	jclass stringClass = (*env)->GetObjectClass(env, s);
	jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray bytes = (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	jsize n = (*env)->GetArrayLength(env, bytes);
	char *out = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
	out[n] = '\0';
	if (len != NULL) *len = n;
	return out;
}

/* A Java string from UTF-8 bytes, through new String(bytes, "UTF-8"). */
static jstring string_of(JNIEnv *env, const char *s) {
	jsize n = (jsize) strlen(s);
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
	return (*env)->NewObject(env, stringClass, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static int has_line(Reader *r) {
	return r->cur >= 0 && r->line >= r->sections[r->cur].first && r->line < r->sections[r->cur].end;
}

/* Steps to the section's next line, or the next data line; its number from 1, 0 at the end. */
static jint step(Reader *r, int dataOnly) {
	if (r->cur < 0) return 0;
	Section *s = &r->sections[r->cur];
	if (r->line < s->first - 1) r->line = s->first - 1;
	while (r->line < s->end) {
		r->line++;
		if (r->line < s->end && (!dataOnly || r->kinds[r->line] == DATA_LINE)) return r->line + 1;
	}
	return 0;
}

static int find_section(Reader *r, const char *name, int from) {
	for (int i = from; i < r->sectionCount; i++) {
		if (strcasecmp(r->sections[i].name, name) == 0) return i;
	}
	return -1;
}

JNIEXPORT jlong JNICALL Java_tornetor_io_ndatareader_NDataReader_NdataReader_1N(JNIEnv *env, jobject self) {
	Reader *r = calloc(1, sizeof(Reader));
	r->cur = -1;
	r->line = -1;
	return (jlong) (intptr_t) r;
}

JNIEXPORT jboolean JNICALL Java_tornetor_io_ndatareader_NDataReader_OpenFile_1N(JNIEnv *env, jobject self, jlong ptr, jstring path) {
	char *name = utf8_of(env, path, NULL);
	FILE *f = fopen(name, "rb");
	free(name);
	if (f == NULL) {
		clear(reader(ptr));
		return JNI_FALSE;
	}
	char *text = NULL;
	size_t len = 0, n;
	char buf[8192];
	while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
		text = realloc(text, len + n);
		memcpy(text + len, buf, n);
		len += n;
	}
	int failed = ferror(f);
	fclose(f);
	if (failed) clear(reader(ptr));
	else load(reader(ptr), text, len);
	free(text);
	return failed ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_tornetor_io_ndatareader_NDataReader_LoadFrom_1N(JNIEnv *env, jobject self, jlong ptr, jstring context) {
	if (context == NULL) return JNI_FALSE;
	size_t len;
	char *text = utf8_of(env, context, &len);
	load(reader(ptr), text, len);
	free(text);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_tornetor_io_ndatareader_NDataReader_BeginSection_1N(JNIEnv *env, jobject self, jlong ptr, jstring key) {
	Reader *r = reader(ptr);
	char *name = utf8_of(env, key, NULL);
	r->cur = find_section(r, name, 0);
	free(name);
	r->line = -1;
	return r->cur >= 0;
}

JNIEXPORT jboolean JNICALL Java_tornetor_io_ndatareader_NDataReader_GetNextSection_1N(JNIEnv *env, jobject self, jlong ptr) {
	Reader *r = reader(ptr);
	if (r->cur < 0) return JNI_FALSE;
	r->cur = find_section(r, r->sections[r->cur].name, r->cur + 1);
	r->line = -1;
	return r->cur >= 0;
}

JNIEXPORT jboolean JNICALL Java_tornetor_io_ndatareader_NDataReader_IsEndOfSection_1N(JNIEnv *env, jobject self, jlong ptr) {
	return reader(ptr)->cur < 0;
}

JNIEXPORT jboolean JNICALL Java_tornetor_io_ndatareader_NDataReader_ReadElementDatas_1N(JNIEnv *env, jobject self, jlong ptr) {
	Reader *r = reader(ptr);
	free_row(&r->row);
	if (!has_line(r)) return JNI_FALSE;
	const char *line = r->lines[r->line];
	for (;;) {
		const char *tab = strchr(line, '\t');
		size_t n = tab == NULL ? strlen(line) : (size_t) (tab - line);
		r->row.cols = realloc(r->row.cols, sizeof(char *) * (r->row.count + 1));
		r->row.cols[r->row.count] = strndup(line, n);
		r->row.count++;
		if (tab == NULL) break;
		line = tab + 1;
	}
	return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_tornetor_io_ndatareader_NDataReader_GetCurrentRow_1N(JNIEnv *env, jobject self, jlong ptr) {
	Reader *r = reader(ptr);
	jclass rowClass = (*env)->FindClass(env, "tornetor/io/ndatareader/NDataRow");
	jobject row = (*env)->NewObject(env, rowClass, (*env)->GetMethodID(env, rowClass, "<init>", "()V"));
	if (row == NULL) return NULL;
	Row *copy = (Row *) (intptr_t) (*env)->GetLongField(env, row, (*env)->GetFieldID(env, rowClass, "ptr_this", "J"));
	copy->cols = malloc(sizeof(char *) * (r->row.count + 1));
	for (int i = 0; i < r->row.count; i++) copy->cols[i] = strdup(r->row.cols[i]);
	copy->count = r->row.count;
	return row;
}

JNIEXPORT void JNICALL Java_tornetor_io_ndatareader_NDataReader_FirstLine_1N(JNIEnv *env, jobject self, jlong ptr) {
	Reader *r = reader(ptr);
	r->line = r->cur < 0 ? -1 : r->sections[r->cur].first - 1;
}

JNIEXPORT jint JNICALL Java_tornetor_io_ndatareader_NDataReader_NextLine_1N(JNIEnv *env, jobject self, jlong ptr) {
	return step(reader(ptr), 0);
}

JNIEXPORT jint JNICALL Java_tornetor_io_ndatareader_NDataReader_NextDataLine_1N(JNIEnv *env, jobject self, jlong ptr) {
	return step(reader(ptr), 1);
}

JNIEXPORT jstring JNICALL Java_tornetor_io_ndatareader_NDataReader_ReadKeyData_1N(JNIEnv *env, jobject self, jlong ptr, jstring keyName) {
	Reader *r = reader(ptr);
	if (r->cur < 0 || keyName == NULL) return NULL;
	char *key = utf8_of(env, keyName, NULL);
	jstring value = NULL;
	for (int i = r->sections[r->cur].first; i < r->sections[r->cur].end && value == NULL; i++) {
		const char *line = r->lines[i];
		if (r->kinds[i] != KEY_LINE) continue;
		const char *eq = key_separator(line);
		char *name = trimmed(line, eq - line);
		if (strcasecmp(name, key) == 0) {
			char *text = trimmed(eq + 1, strlen(eq + 1));
			value = string_of(env, text);
			free(text);
		}
		free(name);
	}
	free(key);
	return value;
}

JNIEXPORT void JNICALL Java_tornetor_io_ndatareader_NDataReader_finalize_1N(JNIEnv *env, jobject self, jlong ptr) {
	Reader *r = reader(ptr);
	if (r == NULL) return;
	clear(r);
	free(r);
}

JNIEXPORT jlong JNICALL Java_tornetor_io_ndatareader_NDataRow_NDataRow_1N(JNIEnv *env, jobject self) {
	return (jlong) (intptr_t) calloc(1, sizeof(Row));
}

JNIEXPORT jstring JNICALL Java_tornetor_io_ndatareader_NDataRow_GetColumn_1N(JNIEnv *env, jobject self, jlong ptr, jint column) {
	Row *row = (Row *) (intptr_t) ptr;
	if (column < 0 || column >= row->count) return NULL;
	return string_of(env, row->cols[column]);
}
