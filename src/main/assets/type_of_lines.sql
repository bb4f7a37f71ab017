INSERT INTO type_of_lines (type_id, type_of_line) VALUES (1, 'Líneas diurnas');
INSERT INTO type_of_lines (type_id, type_of_line) VALUES (2, 'Líneas nocturnas');
INSERT INTO type_of_lines (type_id, type_of_line) VALUES (3, 'Líneas especiales');
