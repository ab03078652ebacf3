# Writes a library's R.java holding only the symbols that its own R.txt lists, with the ids that
# aapt gave them in the app's R.txt (as the Android Gradle plugin does for library R classes).
# usage: awk -v pkg=<library package> -f r-from-txt.awk <app R.txt> <library R.txt>...
FNR == NR {
  key = $2 " " $3
  if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); arr[key] = v } else { val[key] = $4 }
  next
}
{
  key = $2 " " $3
  if (key in seen) next
  seen[key] = 1
  if ($1 == "int[]") {
    if (key in arr) body[$2] = body[$2] "    public static final int[] " $3 " = " arr[key] ";\n"
  } else if (key in val) {
    body[$2] = body[$2] "    public static final int " $3 " = " val[key] ";\n"
  }
}
END {
  print "package " pkg ";"
  print ""
  print "public final class R {"
  for (t in body) { print "  public static final class " t " {"; printf "%s", body[t]; print "  }" }
  print "}"
}
